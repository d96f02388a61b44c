/*
 * Presenter for the friend view: the constructor stores a non-null view and registers itself
 * through setPresenter, and start does nothing.
 */
package com.neusoft.qdrivelink.friend;

/**
 * Presenter of Friend
 */
public class FriendPresenterImpl implements FriendContract.FriendPresenter {

    private FriendView view;

    public FriendPresenterImpl(FriendView view) {
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }

    }

    @Override
    public void start() {
    }
}
