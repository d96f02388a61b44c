/*
 * Loading dialog with a message line and a close icon, inflated and looked up in the constructor
 * and shown or dismissed through the base class. The close icon is made visible and clickable only
 * when setDialogCloseBtnOnClickListener is called. A click then dismisses the dialog and notifies
 * the CloseClickListener.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomLoadingDialog extends BaseLayoutView {
    private TextView titleText;
    private ImageView closeButton;

    public CustomLoadingDialog(Context context) {
        super(context);
        initView(context);
    }

    public CustomLoadingDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomLoadingDialog(Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_loading_dialog_layout, this);
        MyXUtils.initViewInject(this);
        titleText = findViewById(R.id.tv_loading);
        closeButton = findViewById(R.id.iv_close);
    }

    public void dismissCustomDialog() {
        dismissDialog();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void showCustomDialog() {
        showDialog(this);
    }

    public void setDialogCloseBtnOnClickListener(CloseClickListener listener){
        // Showing the icon here ties its visibility to having a handler; without this call it
        // keeps the visibility the layout gives it.
        closeButton.setVisibility(VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, and only then is the listener captured from the setter's
                // parameter notified.
                dismissDialog();
                listener.onClose();
            }
        });
    }

    public interface CloseClickListener {
        void onClose();
    }
}
