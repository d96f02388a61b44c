/*
 * Holds the view it is given and registers itself on it through setPresenter. A null view is
 * ignored, and start does nothing.
 */
package com.neusoft.qdrivelink.upgrade;

public class UpGradePresenter implements UpGradeContract.Presenter{

    private UpGradeView upGradeView;

    public UpGradePresenter(UpGradeView upGradeView) {
        if (null != upGradeView) {
            this.upGradeView = upGradeView;
            upGradeView.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }
}
