/*
 * Presenter for the sync screen that keeps its view and registers itself on that view while being
 * constructed; start does nothing.
 */
package com.neusoft.qdrivelink.music.qqmusic;

public class QQMusicSyncPresenterImpl implements QQMusicSyncContract.QQMusicSyncPresenter
{

    private QQMusicSyncView view;

    public QQMusicSyncPresenterImpl(QQMusicSyncView mvpView)
    {
        if (mvpView != null) {
            this.view = mvpView;
            this.view.setPresenter(this);
        }
    }
    @Override
    public void start() {
    }
}
