/*
 * A layout view for the upgrade screen. Each of the four constructors calls the matching
 * superclass constructor and then initView. initView inflates the settings layout, creates a
 * presenter that calls setPresenter back on this view, and then runs view injection. setPresenter
 * is empty, so this view does not keep the presenter.
 */
package com.neusoft.qdrivelink.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class UpGradeView extends BaseLayoutView implements UpGradeContract.View2{


    public UpGradeView(Context context) {
        super(context);
        initView(context);
    }

    public UpGradeView(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState);
        initView(context);
    }

    public UpGradeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpGradeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.layout_setting, this);
        // The presenter's constructor calls setPresenter(this) on this view during this line; the
        // local reference itself is not used afterwards.
        UpGradePresenter upGradePresenter = new UpGradePresenter(this);
        MyXUtils.initViewInject(this);
    }

    /**
     * Receives the presenter from UpGradePresenter's constructor but stores nothing.
     */
    @Override
    public void setPresenter(UpGradeContract.Presenter presenter) {

    }
}
