/*
 * Pairs an upgrade view that can receive a presenter with a presenter that can be started.
 */
package com.neusoft.qdrivelink.upgrade;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface UpGradeContract {

    interface View2 extends PresenterAware<Presenter> {

    }

    interface Presenter extends Startable {

    }

}
