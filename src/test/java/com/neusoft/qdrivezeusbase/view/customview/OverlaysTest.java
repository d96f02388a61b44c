/*
 * Checks the overlays drawn into Construct's main show view: CustomDialog's confirm, cancel and
 * single-button paths, CustomLoadingDialog's close button, and the short toast. setUp gives every
 * test a fresh activity and an empty FrameLayout as that view. The tests count its children to see
 * each overlay come and go.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    private Activity activity;
    private FrameLayout overlay;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        overlay = new FrameLayout(activity);
        Construct.setMainShowView(overlay);
        // These static layouts outlive a test, so clearing them means each test starts without
        // one.
        BaseLayoutView.mDialogLayout = null;
        BaseLayoutView.mToastLayout = null;
    }

    private CustomDialog showDialog() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("Retry?");
        dialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            public void onConfirm() { calls.append("confirm;"); }
            public void onCancel() { calls.append("cancel;"); }
        });
        dialog.showCustomDialog();
        // Each shown dialog adds exactly one child and marks a dialog as showing.
        assertEquals(1, overlay.getChildCount());
        assertTrue(BaseLayoutView.isDialogShow());
        return dialog;
    }

    @Test
    public void dialogsShowAndDismiss() {
        // Each click both fires its listener and dismisses its dialog; the empty overlay and the
        // cleared flag confirm this afterwards.
        showDialog().findViewById(R.id.tv_confirm).performClick();
        showDialog().findViewById(R.id.tv_cancel).performClick();
        CustomDialog single = showDialog();
        single.showSingleButton();
        single.findViewById(R.id.tv_confirm_single).performClick();
        assertEquals("confirm;cancel;confirm;", calls.toString());
        assertEquals(0, overlay.getChildCount());
        assertFalse(BaseLayoutView.isDialogShow());

        CustomLoadingDialog loading = new CustomLoadingDialog(activity);
        loading.setTitle("Loading");
        loading.showCustomDialog();
        View close = loading.findViewById(R.id.iv_close);
        // The close button starts hidden; performClick still runs its listener.
        assertEquals(View.GONE, close.getVisibility());
        loading.setDialogCloseBtnOnClickListener(new CustomLoadingDialog.CloseClickListener() {
            public void onClose() { calls.append("close;"); }
        });
        close.performClick();
        assertEquals(0, overlay.getChildCount());
        assertTrue(calls.toString().endsWith("close;"));
    }

    @Test
    public void toastShowsThenGoes() throws InterruptedException {
        BaseLayoutView.showToastShort(activity, "Saved");
        assertEquals(1, overlay.getChildCount());
        // The message lands in the toast's tv_toast text view.
        assertEquals("Saved", ((TextView) overlay.getChildAt(0).findViewById(R.id.tv_toast)).getText().toString());
        Thread.sleep(1850); // the dismissal reads the wall clock
        // Both real time and main-looper time must pass before the toast is removed.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, overlay.getChildCount());
    }
}
