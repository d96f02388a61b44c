package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.qdrivezeusbase.R;

/**
 * The toast of the page views. BaseLayoutView lays it over the whole show layout; it shows its
 * text in a small box at the centre and lets touches pass through.
 */
public class CustomToastView extends FrameLayout {
    private TextView toastText;

    public CustomToastView(Context context) {
        super(context);
        ViewGroup.inflate(context, R.layout.custom_toast_view, this);
        toastText = findViewById(R.id.tv_toast);
    }

    public void setToast(String msg) {
        toastText.setText(msg);
    }
}
