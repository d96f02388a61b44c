/*
 * Defines the contract between the online song-list view and its presenter: the view asks for a
 * list by id and gets back a result code with the songs.
 */
package com.neusoft.qdrivelink.music.onlinemusiclist;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

import java.util.List;

public interface OnLineMusicListContract {

    interface OnLineMusicListContractView extends PresenterAware<OnLineMusicListPresenter> {

        void onSongListLoaded(int result, List<AudioItem> songsList);
    }

    interface OnLineMusicListPresenter extends Startable {

        void loadSongList(String songId);
    }
}
