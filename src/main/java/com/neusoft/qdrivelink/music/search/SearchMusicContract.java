/*
 * Search contract: the view asks its presenter to search with paging values, and the presenter
 * answers through showSearchResults.
 */
package com.neusoft.qdrivelink.music.search;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

import java.util.List;

public interface SearchMusicContract {

    interface SearchMusicPresenter extends Startable {

        void search(String searchWord,int pageNumber,int pageOffset,int pageSize,int sizeLimit);
    }
    interface SearchMusicMvpView extends PresenterAware<SearchMusicContract.SearchMusicPresenter> {
        /**
         * result is 0 with the converted list on success, or -1 with null when no result came
         * back.
         */
        void showSearchResults(int result,List<AudioItem> res);
    }
}
