/*
 * Spaces and divides the items of a LinearLayoutManager list. getItemOffsets sets the gaps. onDraw
 * fills the gap after each attached child except the last with a bar of the divider color, reading
 * the gap size back from the layout manager's decoration sizes.
 */
package com.neusoft.qdrivelink.music.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Note: 线性布局下为每个item添加分割线
 */

public class LinearDividerDecoration extends AbstractDividerDecoration {
    public LinearDividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        super(horizontalSpacing, verticalSpacing, color);
    }

    /**
     * Every item gets leading spacing (top when vertical, left when horizontal) plus both side
     * spacings. Only the item whose adapter position equals getItemCount() - 1 also gets the trailing spacing, so both
     * ends are padded and neighbours share one gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // Compared against the adapter's item count rather than the attached children, so the
            // trailing gap goes only to the true last item, not to the last one on screen.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        } else {
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (divider == null) {
            return;
        }
        // With no attached children there are no gaps to fill.
        if (layoutManager.getChildCount() == 0) {
            return;
        }
        int childCount = parent.getChildCount();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // Stops one short so no bar is drawn after the last attached child.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The top inset equals verticalSpacing, so with spacing 30 this gives (30 + 1 -
                // 30)/2 = 0 in int arithmetic. The bar then starts exactly at the child's bottom
                // and fills the next child's top inset.
                float offset = (layoutManager.getTopDecorationHeight(child) + 1 - verticalSpacing) / 2;

                int left = layoutManager.getLeftDecorationWidth(child);
                // The left inset is subtracted at both ends, so the bar is inset by
                // horizontalSpacing on each side, matching the equal left and right insets of
                // vertical items.
                int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                int top = (int) (child.getBottom() + offset);
                int bottom = top + verticalSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        } else {
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Same offset rule, using the left inset, so the bar sits right of the child and
                // fills the next child's left gap.
                float offset = (layoutManager.getLeftDecorationWidth(child) + 1 - horizontalSpacing) / 2;

                int left = (int) (child.getRight() + offset);
                int top = layoutManager.getTopDecorationHeight(child);
                int right = left + horizontalSpacing;
                int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
