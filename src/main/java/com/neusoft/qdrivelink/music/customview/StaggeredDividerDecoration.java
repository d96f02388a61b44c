/*
 * Spaces the items of a StaggeredGridLayoutManager list using the same inset split as the grid
 * decoration, treating full-span items as taking the whole row or column. It draws nothing, so a
 * divider color has no visible effect here. countSpanGroups decides whether an item is in the
 * first group and so gets the leading edge spacing.
 */
package com.neusoft.qdrivelink.music.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @Note:瀑布流布局下为每个item添加间距
 */

public class StaggeredDividerDecoration extends AbstractDividerDecoration {
    public StaggeredDividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        super(horizontalSpacing, verticalSpacing, color);
    }

    @Override
    void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int itemPosition = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();
        // Items for which params.isFullSpan() is true take all spanCount spans; all other items take one.
        int spanSize = params.isFullSpan() ? layoutManager.getSpanCount() : 1;

        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
            // Passing the adapter position as the count means only the items before this one are
            // counted.
            if (this.countSpanGroups(itemPosition, spanCount, spanSize) == 0) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
            if (params.isFullSpan()) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                // With spanCount 2 and spacing 30, span 0 gets left 30 and right 15, and span 1
                // gets 15 and 30. Both edges and the middle gap are then 30.
                float leftRatio = (spanCount - params.getSpanIndex()) / (float) spanCount;
                outRect.left = (int) (leftRatio * horizontalSpacing);
                outRect.right = (int) ((spanCount + 1) * horizontalSpacing / (float) spanCount - outRect.left);
            }
        } else {
            if (this.countSpanGroups(itemPosition, spanCount, spanSize) == 0) {
                outRect.left = horizontalSpacing;
            }
            outRect.right = horizontalSpacing;
            if (params.isFullSpan()) {
                outRect.top = verticalSpacing;
                outRect.bottom = verticalSpacing;
            } else {
                float topRatio = (spanCount - params.getSpanIndex()) / (float) spanCount;
                outRect.top = (int) (topRatio * verticalSpacing);
                outRect.bottom = (int) ((spanCount + 1) * verticalSpacing / (float) spanCount - outRect.top);
            }
        }
    }

    @Override
    void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

    }

    /**
     * Counts how many groups the first mItemCount items fill, assuming each takes spanSize spans.
     * The final check adds one when this item would not fit in the partly filled group. For
     * spanCount 2 and spanSize 1, positions 0 and 1 give 0 and position 2 gives 1; a full-span
     * item at position 0 gives 0.
     */
    public int countSpanGroups(int mItemCount, int spanCount, int spanSize) {
        int sumSpanSize = 0, spanGroups = 0;
        for (int i = 0; i < mItemCount; i++) {
            sumSpanSize += spanSize;
            if (sumSpanSize == spanCount) {
                sumSpanSize = 0;
                spanGroups++;
            } else if (sumSpanSize > spanCount) {
                sumSpanSize = spanSize;
                spanGroups++;
            }
        }
        if (sumSpanSize + spanSize > spanCount) {
            spanGroups++;
        }
        return spanGroups;
    }
}
