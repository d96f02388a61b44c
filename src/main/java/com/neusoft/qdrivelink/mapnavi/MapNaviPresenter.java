/*
 * Presenter for the navigation page. The constructor registers itself on the given view, and
 * install checks go to PackageChecker with that view's context.
 */
package com.neusoft.qdrivelink.mapnavi;

public class MapNaviPresenter implements MapNaviContract.Presenter {
    private MapNaviView view;


    public MapNaviPresenter(MapNaviView view) {
        if (view != null) {
            this.view = view;
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }


    @Override
    public boolean isAppInstalled(String packageName) {
        return PackageChecker.isPackageInstalled(view.getContext(), packageName);
    }
}
