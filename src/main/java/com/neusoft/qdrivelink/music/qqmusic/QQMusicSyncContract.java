/*
 * Declares the presenter and view roles for the sync screen; neither adds methods beyond its base
 * interface.
 */
package com.neusoft.qdrivelink.music.qqmusic;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface QQMusicSyncContract {
    interface QQMusicSyncPresenter extends Startable {

    }

    interface QQMusicSyncMvpView extends PresenterAware<QQMusicSyncContract.QQMusicSyncPresenter> {

    }
}
