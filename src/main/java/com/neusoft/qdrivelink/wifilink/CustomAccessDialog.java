/*
 * Full-screen, transparent, untitled dialog that prompts the user to open the system accessibility
 * settings. Confirm launches that settings screen and then closes the dialog, while cancel only
 * closes it.
 */
package com.neusoft.qdrivelink.wifilink;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.neusoft.qdrivelink.R;

public class CustomAccessDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public CustomAccessDialog(@NonNull Context context) {
        super(context);
        this.context = context;

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);

        TextView tvTitle = findViewById(R.id.tv_dialog_title);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvCancel = findViewById(R.id.tv_cancel);

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        tvTitle.setText(this.context.getResources().getString(R.string.wifi_link_access_title));

        // The fullscreen flag, MATCH_PARENT size and transparent background together leave the
        // layout to draw everything visible in the dialog.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Needed because the stored context can be any Context, and starting an activity from
            // a non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }
}
