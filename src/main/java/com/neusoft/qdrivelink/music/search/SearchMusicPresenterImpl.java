/*
 * Presenter that creates one search client together with the view registration, and passes each
 * search call unchanged to SearchMusicRequester along with its view.
 */
package com.neusoft.qdrivelink.music.search;

import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

public class SearchMusicPresenterImpl implements SearchMusicContract.SearchMusicPresenter
{
    private SearchMusicView view;
    private WangYiSdk searchClient;

    public SearchMusicPresenterImpl(SearchMusicView mvpView)
    {
        if (mvpView != null) {
            this.view = mvpView;
            // The client is created only when a view is passed; with a null view both fields stay
            // null.
            searchClient = new WangYiSdk();
            this.view.setPresenter(this);
        }
    }
    @Override
    public void start() {
    }

    @Override
    public void search(String searchWord,int pageNumber,int pageOffset,int pageSize,int sizeLimit)
    {
        SearchMusicRequester.requestSongs(searchClient,view,searchWord,pageNumber,pageOffset,pageSize,sizeLimit);
    }
}
