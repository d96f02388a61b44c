/*
 * Page title bar with a back button, a title, and an optional right-hand text action and icon. The
 * back button calls the base class's pageBack until setBackListener replaces that handler. The
 * right-hand text and icon are shown only when given non-empty text or a non-null drawable and are
 * hidden otherwise, so callers can pass empty values to remove them.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomTitleView extends BaseLayoutView {
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    public CustomTitleView(Context context) {
        super(context);
        initView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_title_view, this);
        MyXUtils.initViewInject(this);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        rightText = findViewById(R.id.tv_right);
        rightIcon = findViewById(R.id.iv_right);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageBack();
            }
        });
    }

    public void hideBackButton(){
        // INVISIBLE keeps the button's space reserved in the layout.
        backButton.setVisibility(View.INVISIBLE);
    }

    public void setBackListener(OnClickListener listener){
        // Replaces the default pageBack handler set in initView rather than running alongside it.
        backButton.setOnClickListener(listener);
    }

    public void setTitle(String titleStr){
        titleText.setText(titleStr);
    }

    public void setRightTextEnable(boolean enable){
        // Only the enabled state changes; visibility and the click listener stay as they were.
        rightText.setEnabled(enable);
    }

    /**
     * @param text
     * @param listener
     * @describe: 通过参数设置右边的控件
     */
    public void setRightTextAction(String text, OnClickListener listener){
        // Empty text hides the view and returns before the listener is touched, so an earlier
        // listener stays attached to the hidden view.
        if(StringUtils.isEmpty(text)){
            rightText.setVisibility(GONE);
            return;
        }
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
    }

    /**
     * @param text
     * @param color
     * @param listener
     * @describe: 通过参数设置右边的TextView的文字和颜色
     */
    public void setRightTextWithColor(String text, int color, OnClickListener listener){
        if(StringUtils.isEmpty(text)){
            rightText.setVisibility(GONE);
            return;
        }
        // color is a packed colour value of the kind TextView.setTextColor(int) takes, not a
        // resource id. It is not applied when the text is empty.
        rightText.setTextColor(color);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
    }

    public void setRightTextColor(int color){
        rightText.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList colorStateList){
        rightText.setTextColor(colorStateList);
    }
    /**
     * @param drawable
     * @param listener
     * @describe: 通过参数设置右边的控件
     */
    public void setRightIcon(Drawable drawable, OnClickListener listener){
        // A null drawable hides the icon and, as with the text setters, leaves its earlier
        // listener in place.
        if(drawable == null){
            rightIcon.setVisibility(GONE);
            return;
        }
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(drawable);
        rightIcon.setOnClickListener(listener);
    }
}
