/*
 * Pairs a view that is handed its presenter with a presenter that can be started.
 */
package com.neusoft.qdrivelink.music.onlinemusic;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface MusicPlayContract {
    interface View2 extends PresenterAware<Presenter> {
    }
    interface Presenter extends Startable {
    }
}
