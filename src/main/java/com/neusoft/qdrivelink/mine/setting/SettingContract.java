/*
 * Defines the settings screen's view–presenter pair: the view accepts a presenter, and the
 * presenter is startable and supplies version text.
 */
package com.neusoft.qdrivelink.mine.setting;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface SettingContract {

    interface View2 extends PresenterAware<Presenter> {
    }

    interface Presenter extends Startable {
        String getVersionText();
    }
}
