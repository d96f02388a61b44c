/*
 * Dialog body with a title and either a cancel/confirm pair or a single confirm button, built by
 * inflating a layout and looking up its views in the constructor. Callers set the texts, choose
 * single-button mode with showSingleButton, register a DialogClickListener, and then call
 * showCustomDialog, which passes this view to the base class's showDialog. Each button click
 * dismisses the dialog first and then reports onConfirm or onCancel.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomDialog extends BaseLayoutView {
    private TextView titleText;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView singleConfirmButton;
    private ConstraintLayout buttonLayout;
    /**
     * The click handlers read this field when a click happens, so a later setDialogOnClickListener
     * call takes over for all three buttons.
     */
    private DialogClickListener clickListener;

    public CustomDialog(Context context) {
        super(context);
        initView(context);
    }

    public CustomDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomDialog(Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_dialog_layout, this);
        MyXUtils.initViewInject(this);
        titleText = findViewById(R.id.tv_dialog_title);
        buttonLayout = findViewById(R.id.cl_button);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        singleConfirmButton = findViewById(R.id.tv_confirm_single);
    }

    public void showSingleButton() {
        // INVISIBLE rather than GONE keeps the space of the two-button row reserved in the layout.
        buttonLayout.setVisibility(View.INVISIBLE);
        singleConfirmButton.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(String confirmText) {
        // Both confirm buttons get the text, so it shows in either button mode.
        confirmButton.setText(confirmText);
        singleConfirmButton.setText(confirmText);
    }

    /**
     * The buttons have no click handlers until this is called. If the listener passed here is
     * null, a later click dismisses the dialog and then throws NullPointerException.
     */
    public void setDialogOnClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs only after dismissDialog has returned.
                dismissDialog();
                CustomDialog.this.clickListener.onConfirm();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                CustomDialog.this.clickListener.onCancel();
            }
        });

        singleConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                CustomDialog.this.clickListener.onConfirm();
            }
        });
    }

    public void dismissCustomDialog() {
        dismissDialog();
    }

    public void setCancelText(String cancelText) {
        cancelButton.setText(cancelText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void showCustomDialog() {
        showDialog(this);
    }

    public interface DialogClickListener {
        void onConfirm();

        void onCancel();
    }

}
