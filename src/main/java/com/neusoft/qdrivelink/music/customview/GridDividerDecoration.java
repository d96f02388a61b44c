/*
 * Spaces and divides the items of a GridLayoutManager list. getItemOffsets gives each item insets
 * from its span index and its span group, which is a row in vertical layouts and a column in
 * horizontal ones. onDraw reads those insets back through the layout manager's decoration sizes to
 * place divider bars inside the gaps. Both methods cast the layout manager and read spans from its
 * SpanSizeLookup.
 */
package com.neusoft.qdrivelink.music.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Note: 网格布局下为每个item添加分割线
 */

public class GridDividerDecoration extends AbstractDividerDecoration {
    public GridDividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        super(horizontalSpacing, verticalSpacing, color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int itemPosition = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();
        // Group 0 is the first row (vertical) or first column (horizontal). Only group 0 gets the
        // leading edge spacing, while every group gets the trailing one, so adjacent groups share
        // a single gap.
        int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount);

        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            if (spanGroupIndex == 0) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
            // An item spanning the whole width gets full spacing on both sides.
            if (params.getSpanSize() == spanCount) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                // Splits spanCount+1 gaps among spanCount items, so each item's insets sum to
                // (spanCount+1)*spacing/spanCount. With spanCount 3 and spacing 30, each item
                // totals 40: span 0 gets left 30 and right 10, span 1 gets 20 and 20, and span 2
                // gets 10 and 30. That gives 30 at both edges and 10+20 = 30 between neighbours.
                float leftRatio = (spanCount - params.getSpanIndex()) / (float) spanCount;
                outRect.left = (int) (leftRatio * horizontalSpacing);
                outRect.right = (int) ((spanCount + 1) * horizontalSpacing / (float) spanCount - outRect.left);
            }
        } else {
            if (spanGroupIndex == 0) {
                outRect.left = horizontalSpacing;
            }
            outRect.right = horizontalSpacing;
            if (params.getSpanSize() == spanCount) {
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
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        // No divider color was given, so only the spacing from getItemOffsets shows.
        if (divider == null) {
            return;
        }
        if (layoutManager.getChildCount() == 0) {
            return;
        }
        int spanCount = layoutManager.getSpanCount();
        int childCount = parent.getChildCount();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int itemWidth = layoutManager.getLeftDecorationWidth(child) + layoutManager.getRightDecorationWidth(child);
                // Recovers the bar position from the insets set in getItemOffsets. With spanCount
                // 3 and spacing 30, span 0 has insets 30 and 10, so itemWidth 40 gives (40*3/4 + 1
                // - 30)/2 = 0.5. After the int cast the bar starts at child.getRight() and runs 30
                // pixels across the 10 + 20 gap.
                float horizontalOffset = ((float) itemWidth * spanCount / (spanCount + 1) + 1 - horizontalSpacing) / 2;
                // Computed in int arithmetic before widening to float; with a bottom inset of 30
                // and spacing 30 this gives (30 + 1 - 30)/2 = 0.
                float verticalOffset = (layoutManager.getBottomDecorationHeight(child) + 1 - verticalSpacing) / 2;
                int childAdapterPosition = parent.getChildAdapterPosition(child);
                int spanSize = spanSizeLookup.getSpanSize(childAdapterPosition);
                int spanIndex = spanSizeLookup.getSpanIndex(childAdapterPosition, layoutManager.getSpanCount());
                int currentSpanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(childAdapterPosition, spanCount);
                boolean isFirstRow = currentSpanGroupIndex == 0;
                // One horizontal bar per row, drawn from its first-span child, sits in the gap
                // above that row; the first row has none above it.
                if (!isFirstRow && spanIndex == 0) {
                    int left = layoutManager.getLeftDecorationWidth(child);
                    int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                    int top = (int) (child.getTop() - verticalOffset) - verticalSpacing;
                    int bottom = top + verticalSpacing;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }

                // A child that ends its row gets no vertical bar on its right, so no bar is drawn
                // past the last column.
                boolean isLastOne = spanIndex + spanSize == spanCount;
                if (!isLastOne) {
                    int left = (int) (child.getRight() + horizontalOffset);
                    int right = left + horizontalSpacing;
                    int top = child.getTop();
                    // In the first row the bar starts at the child's top, so it does not extend
                    // into the top edge spacing.
                    if (!isFirstRow) {
                        top = (int) (top - verticalOffset);
                    }
                    int bottom = (int) (child.getBottom() + verticalOffset);
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                float horizontalOffset = (layoutManager.getRightDecorationWidth(child) + 1 - horizontalSpacing) / 2;

                int itemHeight = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                float verticalOffset = (itemHeight * spanCount / (float) (spanCount + 1) - verticalSpacing) / 2;

                int childAdapterPosition = parent.getChildAdapterPosition(child);
                int spanSize = spanSizeLookup.getSpanSize(childAdapterPosition);
                int spanIndex = spanSizeLookup.getSpanIndex(childAdapterPosition, layoutManager.getSpanCount());
                int currentSpanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(childAdapterPosition, spanCount);
                boolean isFirstColumn = currentSpanGroupIndex == 0;
                // Mirrors the vertical case: a vertical bar is drawn left of each column except
                // the first, from that column's span-0 child.
                if (!isFirstColumn && spanIndex == 0) {
                    int left = (int) (child.getLeft() - horizontalOffset) - horizontalSpacing;
                    int top = layoutManager.getTopDecorationHeight(child);
                    int right = left + horizontalSpacing;
                    int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }

                boolean isLastOne = spanIndex + spanSize == spanCount;
                // A horizontal bar goes below each child that does not end its column; in the
                // first column it starts at the child's left edge.
                if (!isLastOne) {
                    int left = child.getLeft();
                    if (!isFirstColumn) {
                        left = (int) (left - horizontalOffset);
                    }
                    int right = (int) (child.getRight() + horizontalOffset);
                    int top = (int) (child.getBottom() + verticalOffset);
                    int bottom = top + verticalSpacing;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }

        }
    }
}
