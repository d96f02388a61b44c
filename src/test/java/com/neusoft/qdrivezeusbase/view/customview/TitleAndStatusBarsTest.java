/*
 * Checks three header widgets built in a Robolectric activity: CustomTitleView's right and back
 * buttons, CustomTitleEditTextView's typing, search and delete, and CustomStatusBar's battery
 * drawing. Native graphics mode makes draw produce real pixels, so the battery fill can be checked
 * by pixel colour.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleAndStatusBarsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void titleBackPopsThePageAndRightButtonClicks() {
        FrameLayout page = new FrameLayout(activity);
        // Resets Construct's view map and sets page as the layout page that addViewToPage fills.
        Construct.clearViewMap();
        Construct.setLayoutPage(page);
        BaseLayoutView parent = new BaseLayoutView(activity);
        CustomTitleView title = new CustomTitleView(activity);
        parent.addViewToPage(0, parent, true);
        parent.addViewToPage(0, title, true);
        title.setRightTextAction("Edit", new View.OnClickListener() {
            public void onClick(View v) { calls.append("right;"); }
        });
        title.findViewById(R.id.tv_right).performClick();
        title.findViewById(R.id.iv_back).performClick();
        assertEquals("right;", calls.toString());
        // After back, parent is again the page's first child.
        assertSame(parent, page.getChildAt(0));
    }

    @Test
    public void searchBarTypesDeletesAndSearches() {
        CustomTitleEditTextView bar = new CustomTitleEditTextView(activity);
        bar.setSearchClickListener(new CustomTitleEditTextView.SearchListener() {
            public void onTextChanged2(String text) { calls.append("text:").append(text).append(';'); }
            public void onSearchClick(String text) { calls.append("search:").append(text).append(';'); }
            public void onSearchInput(String text) { }
        });
        ((EditText) bar.findViewById(R.id.et_search_key)).setText("abc");
        // Setting the text fires onTextChanged2 with abc and shows the delete icon.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_del).getVisibility());
        bar.findViewById(R.id.tv_search).performClick();
        // Delete clears the text, which fires onTextChanged2 with an empty string and hides the
        // search button.
        bar.findViewById(R.id.iv_del).performClick();
        assertEquals(View.GONE, bar.findViewById(R.id.tv_search).getVisibility());
        assertEquals("text:abc;search:abc;text:;", calls.toString());
    }

    @Test
    public void statusBarShowsTheBatteryLevel() {
        // Sent before the bar is built; for the new level the test also builds a new bar. 45 of 50
        // gives 90 %.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        CustomStatusBar bar = new CustomStatusBar(activity);
        View battery = bar.findViewById(R.id.cbv_battery);
        // Both specs 0 are UNSPECIFIED, so the view takes its own size, which also sizes the
        // bitmap.
        battery.measure(0, 0);
        Bitmap shown = Bitmap.createBitmap(battery.getMeasuredWidth(), battery.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(shown));
        // 90 %: filled (white) up to x = 4 + (52 - 12) * 90 / 100 = 40, the image (grey) beyond
        assertEquals(0xFFFFFFFF, shown.getPixel(30, 12));
        assertEquals(0xFF9E9E9E, shown.getPixel(45, 12));
        // 10 %: the fill starts at the 4-pixel inset, up to x = 4 + 40 * 10 / 100 = 8
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // 5 of 50 gives 10 %. The bitmap is reused, so the new view must measure the same.
        battery = new CustomStatusBar(activity).findViewById(R.id.cbv_battery);
        battery.measure(0, 0);
        // Clears the 90 % drawing, which would otherwise leave x = 6 white regardless of the new
        // level.
        shown.eraseColor(0);
        battery.draw(new Canvas(shown));
        assertEquals(0xFFFFFFFF, shown.getPixel(6, 12));
    }
}
