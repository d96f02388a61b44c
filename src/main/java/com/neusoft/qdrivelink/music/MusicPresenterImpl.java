/*
 * Presenter that links a MusicView to a WangYiSdk instance through the static helpers in
 * MusicUtils, which do the loading and push results back to the view. Nothing is returned to
 * callers; results reach the view through its onLocalMusicLoaded, onRankDataLoaded and
 * onSearchResult methods. With a null view the constructor does nothing, and the presenter is
 * registered nowhere.
 */
package com.neusoft.qdrivelink.music;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

public class MusicPresenterImpl implements MusicContract.MusicPresenter {
    private MusicView view;
    private WangYiSdk model;

    public MusicPresenterImpl(MusicView view) {
        if (view != null) {
            this.view = view;
            this.model = new WangYiSdk();
            this.view.setPresenter(this);
        }
    }

    @Override
    public void switchTab(int index, TextView[] tabNames, View[] tabImages, Context context, ConstraintLayout[] layouts) {
        // Restyles both tabs and shows the matching layout first; only index 1 also starts a load
        // here.
        MusicUtils.updateTabs(index, tabNames, tabImages, context, layouts);
        // the local tab plays the device's songs, looked up when it is picked
        if (index == 1) {
            MusicUtils.loadLocalSongs(context, view);
        }
    }

    @Override
    public void searchSongs(String key, int page, int pageSize, int type, int index) {
        // Results arrive later in the view's onSearchResult, and each call re-registers the SDK
        // search callback.
        MusicUtils.searchOnlineSongs(model, view, key, page, pageSize, type, index);
    }

    @Override
    public void loadData(Context context) {
        // the page opens on the online tab
        MusicUtils.loadPlaylist(model, view);
    }

    @Override
    public void start() {
    }

    @Override
    public void reloadOnlineData() {
        // Same request as loadData: re-registers the rank-list callback and asks the SDK for the
        // list again.
        MusicUtils.loadPlaylist(model, view);
    }
}
