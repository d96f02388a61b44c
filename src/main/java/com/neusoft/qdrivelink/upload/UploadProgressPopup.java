/*
 * Full-screen popup with one status line that UploadActivity uses for upload progress and result
 * text.
 */
package com.neusoft.qdrivelink.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.qdrivelink.R;

public class UploadProgressPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private TextView loadingText;

    @SuppressLint("WrongConstant")
    public UploadProgressPopup(Context context) {
        // Inflated with a null parent, so the layout root's own size parameters are ignored and
        // the popup's width and height settings control its size.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.custom_upload_dialog_layout, null);
        this.loadingText = this.contentView.findViewById(R.id.tv_loading);

        this.setContentView(this.contentView);
        this.setHeight(-1);
        this.setWidth(-1);
        this.setOutsideTouchable(true);
        this.setSoftInputMode(3);
        // Not focusable, so the popup does not take key input away from the activity window.
        this.setFocusable(false);
        // The background is a two-colour top-to-bottom gradient built from the two int values.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 1610612736});
        drawable.setGradientType(0);
        this.setBackgroundDrawable(drawable);
    }

    public void dismissPopup() {
        this.dismiss();
    }

    public void setLoadingText(String text) {
        this.loadingText.setText(text);
    }

}
