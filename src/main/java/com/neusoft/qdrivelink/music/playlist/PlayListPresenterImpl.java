/*
 * Presenter for the playlist page that only registers itself on its view. start does nothing, and
 * a null owner is ignored.
 */
package com.neusoft.qdrivelink.music.playlist;

public class PlayListPresenterImpl implements PlayListContract.PlayListPresenter {

    private PlayListView view;

    public PlayListPresenterImpl(PlayListView owner) {
        if (null != owner) {
            view = owner;
            view.setPresenter(this);
        }
    }


    @Override
    public void start() {

    }

}
