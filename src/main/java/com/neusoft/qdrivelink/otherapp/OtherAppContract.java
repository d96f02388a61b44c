/*
 * Contract between the other-apps view and a presenter that loads the all-apps and selected-apps
 * lists, keyed as in AppRepository, and saves or deletes selections.
 */
package com.neusoft.qdrivelink.otherapp;

import android.content.Context;

import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

import java.util.ArrayList;
import java.util.HashMap;

public interface OtherAppContract {
    interface View2 extends PresenterAware<Presenter> {

    }

    interface Presenter extends Startable {
        HashMap<String, ArrayList<MyAppInformationBean>> loadApps(Context context);

        void addApp(MyAppInformationBean myAppInformationBean);

        void removeApp(MyAppInformationBean myAppInformationBean);
    }
}
