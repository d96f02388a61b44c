/*
 * Adds spacing to a RecyclerView, plus dividers when a color is given, by choosing a
 * layout-specific AbstractDividerDecoration the first time RecyclerView asks for offsets or
 * drawing. Every later call is forwarded to that same instance, and the choice depends on the
 * layout manager attached at that moment.
 */
package com.neusoft.qdrivelink.music.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @Note: 用于recycleView添加分割线，自适应Linear Gird Staggered
 */

public class AutoDividerDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Stays 0 with the two-argument constructor, so the delegate draws nothing.
     */
    private int dividerColor;

    /**
     * Created lazily and then kept, so a layout manager swapped in later does not change it.
     */
    private AbstractDividerDecoration decoration;

    public AutoDividerDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    public AutoDividerDecoration(int horizontalSpacing, int verticalSpacing, int dividerColor) {
        this(horizontalSpacing, verticalSpacing);
        this.dividerColor = dividerColor;
    }

    private AbstractDividerDecoration createDividerFor(RecyclerView.LayoutManager lm) {
        // GridLayoutManager is checked first because it is a subclass of LinearLayoutManager.
        // Anything that is not grid or staggered falls through to the linear strategy.
        if (lm instanceof GridLayoutManager) {
            return new GridDividerDecoration(horizontalSpacing, verticalSpacing, dividerColor);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return new StaggeredDividerDecoration(horizontalSpacing, verticalSpacing, dividerColor);
        }
        return new LinearDividerDecoration(horizontalSpacing, verticalSpacing, dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (decoration == null) {
            decoration = createDividerFor(parent.getLayoutManager());
        }
        decoration.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (decoration == null) {
            decoration = createDividerFor(parent.getLayoutManager());
        }
        decoration.onDraw(c, parent, state);
        super.onDraw(c, parent, state);
    }
}
