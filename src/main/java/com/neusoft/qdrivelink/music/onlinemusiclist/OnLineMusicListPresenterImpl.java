/*
 * Presenter that owns one WangYiSdk client and passes song-list requests to SongListLoader, which
 * reports back to the view. A null owner leaves both fields null.
 */
package com.neusoft.qdrivelink.music.onlinemusiclist;

import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

public class OnLineMusicListPresenterImpl implements OnLineMusicListContract.OnLineMusicListPresenter {
    private OnLineMusicListView view;

    private WangYiSdk musicApi;

    public OnLineMusicListPresenterImpl(OnLineMusicListView owner) {
        if (null != owner) {
            view = owner;

            musicApi = new WangYiSdk();

            view.setPresenter(this);
        }
    }


    @Override
    public void start() {

    }

    @Override
    public void loadSongList(String songId) {
        // Results come back through view.onSongListLoaded, not through a return value.
        SongListLoader.fetchSongList(songId, musicApi, view);
    }

}
