/*
 * Declares the view and presenter interfaces of the current-playlist page; neither adds methods to
 * its base interface.
 */
package com.neusoft.qdrivelink.music.playlist;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface PlayListContract {

    interface PlayListContractView extends PresenterAware<PlayListPresenter> {

    }

    interface PlayListPresenter extends Startable {

    }

}
