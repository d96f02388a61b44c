package com.neusoft.qdrivezeusbase.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.neusoft.qdrivezeusbase.utils.Construct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLayoutViewTest {
    public static class TabA extends BaseLayoutView {
        public TabA(Context context, Bundle param) { super(context, param); }
    }

    public static class TabB extends BaseLayoutView {
        public TabB(Context context, Bundle param) { super(context, param); }
    }

    @Test
    public void eachTabKeepsItsOwnStack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout page = new FrameLayout(activity);
        BaseLayoutView main = new BaseLayoutView(activity);
        main.setLayoutView(page);
        Construct.clearViewMap();
        Construct.setPageNum(Construct.PageNumType.PAGE_NUM_TYPE_START);

        main.addOrResumeMainViewToPage(0, TabA.class, null, true);
        BaseLayoutView tabA = (BaseLayoutView) page.getChildAt(0);
        assertTrue(tabA instanceof TabA);
        BaseLayoutView child = new BaseLayoutView(activity);
        main.addViewToPage(0, child, true);
        assertSame(child, page.getChildAt(0));

        main.addOrResumeMainViewToPage(1, TabB.class, null, true);
        assertTrue(page.getChildAt(0) instanceof TabB);
        assertFalse(Construct.pageBack());

        main.addOrResumeMainViewToPage(0, TabA.class, null, true);
        assertSame(child, page.getChildAt(0));
        assertTrue(Construct.pageBack());
        assertSame(tabA, page.getChildAt(0));
        assertSame(tabA, Construct.getCurrentView());
        assertEquals(1, page.getChildCount());
    }
}
