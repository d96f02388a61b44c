/*
 * Holds the spacing and the optional solid-color divider that the layout-specific decorations
 * share; AutoDividerDecoration picks one of them and forwards its getItemOffsets and onDraw calls
 * to it.
 */
package com.neusoft.qdrivelink.music.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @Note:LayoutManager自适应RecyclerView的分割线
 */

public abstract class AbstractDividerDecoration {

    protected int horizontalSpacing;
    protected int verticalSpacing;
    protected Drawable divider;

    /**
     * A color of 0 leaves divider null, and the drawing subclasses then return early, so only
     * spacing is applied.
     */
    public AbstractDividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        if (color != 0) {
            divider = new ColorDrawable(color);
        }
    }

    abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    abstract void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state);

}
