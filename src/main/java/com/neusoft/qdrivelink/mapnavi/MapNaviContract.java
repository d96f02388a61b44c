/*
 * Pairs the navigation page's presenter, which answers install checks, with a view that accepts
 * that presenter.
 */
package com.neusoft.qdrivelink.mapnavi;

import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

public interface MapNaviContract {
    interface Presenter extends Startable {
        boolean isAppInstalled(String packageName);
    }

    interface View2 extends PresenterAware<MapNaviContract.Presenter> {
    }
}
