/*
 * Presenter that passes each request straight to the static AppRepository methods and keeps no
 * state of its own apart from the view it was given.
 */
package com.neusoft.qdrivelink.otherapp;

import android.content.Context;

import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherAppPresenter implements OtherAppContract.Presenter {
    private OtherAppView view;

    /**
     * Attaches itself through setPresenter, which is how OtherAppView's presenter field is filled;
     * a null view leaves it unattached.
     */
    public OtherAppPresenter(OtherAppView view) {
        if (view != null) {
            this.view = view;
            this.view.setPresenter(this);
        }
    }

    @Override
    public HashMap<String, ArrayList<MyAppInformationBean>> loadApps(Context context) {
        return AppRepository.scanInstalledApps(context);
    }

    @Override
    public void addApp(MyAppInformationBean myAppInformationBean) {
        AppRepository.saveApp(myAppInformationBean);
    }

    @Override
    public void removeApp(MyAppInformationBean myAppInformationBean) {
        AppRepository.deleteApp(myAppInformationBean);
    }

    @Override
    public void start() {
    }
}
