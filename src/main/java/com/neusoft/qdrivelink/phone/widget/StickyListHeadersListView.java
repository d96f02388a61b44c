/*
 * Extends the sticky-header library's list view with page-wise scrolling. Each call smooth-scrolls
 * by the view's current height, up or down, over a fixed duration.
 */
package com.neusoft.qdrivelink.phone.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sticky-header list of the add-frequent picker, with page-wise scrolling for the up and down
 * arrows.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    /**
     * Milliseconds each page scroll takes.
     */
    private static final int SCROLL_DURATION = 300;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 上翻一页
     */
    public void scrollUp() {
        // A negative distance moves toward the top: a view 600 pixels high scrolls 600 pixels up
        // over 300 ms.
        smoothScrollBy(-getHeight(), SCROLL_DURATION);
    }

    /**
     * 下翻一页
     */
    public void scrollDown() {
        smoothScrollBy(getHeight(), SCROLL_DURATION);
    }
}
