/*
 * Links itself to a non-null SettingView at construction, leaves start empty, and builds the
 * version label text from that view's context through VersionHelper.
 */
package com.neusoft.qdrivelink.mine.setting;

public class SettingPresenter implements SettingContract.Presenter {
    private SettingView view;

    public SettingPresenter(SettingView view) {
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public String getVersionText() {
        return VersionHelper.getVersionText(view.getContext());
    }

}
