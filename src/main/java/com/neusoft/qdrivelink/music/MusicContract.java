/*
 * Sets the contract between the music screen and its presenter. The view asks the presenter to
 * load, reload, switch tabs and search. The presenter reports local songs, rank entries and search
 * results back through the callback, each with an int result code that MusicView treats as success
 * when it is 0.
 */
package com.neusoft.qdrivelink.music;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.music.bean.AudioItem;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

import bean.OnlineSong;

import java.util.List;

public interface MusicContract {

    interface MusicPresenter extends Startable {

        void loadData(Context context);

        void reloadOnlineData();

        /**
         * The three arrays are indexed by tab position, and clickPosition picks the entry in them.
         */
        void switchTab(int clickPosition, TextView[] txtTitle, View[] viewList, Context context, ConstraintLayout[] constraintLayout);

        void searchSongs(String keyword, int pageNo, int offset, int limit, int expect);
    }

    interface MusicViewCallback extends PresenterAware<MusicContract.MusicPresenter> {

        void onSearchResult(int result, List<AudioItem> songList);

        void onLocalMusicLoaded(int result, List<AudioItem> songList);

        void onRankDataLoaded(int result, List<OnlineSong> rankList);
    }

}
