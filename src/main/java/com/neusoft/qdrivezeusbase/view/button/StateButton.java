/*
 * Centred, clickable text view whose background is a StateListDrawable of three GradientDrawables,
 * one per state, coloured from resources in the constructor. The three drawables stay in fields so
 * that setRadius can reshape all of them together after construction.
 */
package com.neusoft.qdrivezeusbase.view.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.neusoft.qdrivezeusbase.R;

/**
 * Text button whose background shows its state: one colour normal, another pressed, a third
 * disabled. setRadius gives the background its corner radii.
 */
public class StateButton extends TextView {
    private final GradientDrawable normalDrawable = new GradientDrawable();
    private final GradientDrawable pressedDrawable = new GradientDrawable();
    private final GradientDrawable disabledDrawable = new GradientDrawable();

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain TextView is not clickable by default; without this it would never enter the
        // pressed state.
        setClickable(true);
        setGravity(Gravity.CENTER);
        normalDrawable.setColor(context.getResources().getColor(R.color.state_button_normal));
        pressedDrawable.setColor(context.getResources().getColor(R.color.state_button_pressed));
        disabledDrawable.setColor(context.getResources().getColor(R.color.state_button_disabled));
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so order matters: disabled is
        // checked before pressed, and the empty set, listed last, matches everything else. A
        // disabled button therefore never shows the pressed colour.
        background.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        background.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        background.addState(new int[]{}, normalDrawable);
        setBackground(background);
    }

    /**
     * Eight values, two per corner: top-left, top-right, bottom-right, bottom-left.
     */
    public void setRadius(float[] radii) {
        // All three get the same radii, so the shape stays the same when the state changes;
        // {8,8,8,8,0,0,0,0} rounds only the top two corners.
        normalDrawable.setCornerRadii(radii);
        pressedDrawable.setCornerRadii(radii);
        disabledDrawable.setCornerRadii(radii);
    }
}
