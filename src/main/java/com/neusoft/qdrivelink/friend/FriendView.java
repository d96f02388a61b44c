/*
 * Custom layout view for the friend screen that inflates its layout into itself, runs view
 * injection on itself and creates its own presenter while it is being constructed. All four
 * constructors funnel into initView, so the presenter link is set however the view is built.
 */
package com.neusoft.qdrivelink.friend;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import androidx.annotation.Nullable;

/**
 * View of Friend
 *
 */
public class FriendView extends BaseLayoutView implements FriendContract.FriendMvpView {

    private FriendContract.FriendPresenter presenter;

    public FriendView(Context context) {
        super(context);
        initView(context);
    }

    public FriendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FriendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FriendView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.layout_friend, this);
        MyXUtils.initViewInject(this);
        // The presenter's constructor calls back setPresenter with itself, so the presenter field
        // is filled before this constructor returns and the new instance need not be kept here.
        new FriendPresenterImpl(this);
    }

    @Override
    public void setPresenter(FriendContract.FriendPresenter mvpPresenter) {
        this.presenter = mvpPresenter;
    }
}
