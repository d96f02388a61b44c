/*
 * Tile view showing an app icon and name, with a flag that marks the app as present and dims the
 * tile when it is absent. Every constructor ends in the three-argument one. That constructor first
 * copies the styled XML attributes into fields through readAttributes, then calls initView to
 * inflate the layout, bind the child views and apply those fields. The attributes must be read
 * before initView, or the defaults below would be applied instead.
 */
package com.neusoft.qdrivelink.mapnavi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.xutils.view.annotation.ViewInject;

public class CustomNavigationAppView extends BaseLayoutView {
    @ViewInject(R.id.tv_app_name)
    private TextView nameView;

    @ViewInject(R.id.iv_app_icon)
    private ImageView iconView;

    private String appName = "";

    private int iconResId = -1;

    private boolean customExist = false;

    private int backgroundResId = -1;

    public CustomNavigationAppView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_navigation_app_view, this);
        MyXUtils.initViewInject(this);

        iconView.setImageResource(iconResId);
        nameView.setText(appName);
        this.setBackgroundResource(backgroundResId);

        // Goes through the setter so the initial alpha matches the initial flag.
        setCustomExist(customExist);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no values are found, so each read
        // falls back: empty-text string, launcher icon, false and the main page background shape.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNavigationAppView);
        // 按样式属性下标读取：3 名称、1 图标、2 是否存在、0 背景
        int appNameId = typedArray.getResourceId(3, R.string.text_empty);
        appName = context.getResources().getString(appNameId);
        iconResId = typedArray.getResourceId(1, R.mipmap.ic_launcher);
        customExist = typedArray.getBoolean(2, false);
        backgroundResId = typedArray.getResourceId(0, R.drawable.shape_main_page_background);
        // All four values have already been copied into fields, because the TypedArray must not be
        // read after recycle.
        typedArray.recycle();
    }

    public boolean isCustomExist() {
        return customExist;
    }

    public void setCustomExist(boolean customExist) {
        this.customExist = customExist;

        if (!customExist) {
            // For example, an absent app gets 0.4f and a present one gets 1f. The flag does not
            // block clicks by itself, so callers check isCustomExist.
            this.setAlpha(0.4f);
        } else {
            this.setAlpha(1f);
        }
    }

    public CustomNavigationAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNavigationAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initView(context);
    }
}
