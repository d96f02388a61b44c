/*
 * Keeps the app immersive and at a fixed font scale, and bridges the activity lifecycle to the
 * page views tracked in Construct. Navigation and status bars are hidden on every focus gain. Once
 * registerImmersiveListener is called, they are also hidden after any layout where the visible
 * frame is tall enough. Resources are reset to a default configuration whenever the font scale
 * differs from 1. Pause and resume cancel the overlay toast, resume also resumes the main view and
 * the current page view, and clearViews and resetConstructState tear down the shared Construct
 * state.
 */
package com.neusoft.qdrivezeusbase.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.PermissionUtil;

public class BaseActivity extends Activity {

    /**
     * 隐藏系统底部虚拟键导航栏
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and hide again on their own;
        // the LAYOUT flags lay content out as if the bars were absent, so it does not shift when
        // they come and go.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Subclass hook that refreshMainView calls after emptying the main view's parent; the base
     * does nothing.
     */
    protected void onMainViewReady(View mainView) {
    }

    protected void registerImmersiveListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 比较可见区域高度与根布局高度
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int heightDiff = (r.bottom - r.top);
                // Integer division happens first: a 1000 px decor view gives 1000 / 3 * 2 = 666,
                // so the bars are hidden again only when more than 666 px are visible. A smaller
                // visible frame leaves them as they are.
                if (heightDiff > decorView.getHeight() / 3 * 2) {
                    BaseActivity.this.hideSystemUi();
                }
            }
        });
    }

    /**
     * Drops the static toast and dialog references and the view history of page numbers 0 through
     * 6; history for higher page numbers is left as it is.
     */
    protected void clearViews() {
        BaseLayoutView.mToastLayout = null;
        BaseLayoutView.mDialogLayout = null;
        Construct.removeViewMapWithNum(0);
        Construct.removeViewMapWithNum(1);
        Construct.removeViewMapWithNum(2);
        Construct.removeViewMapWithNum(3);
        Construct.removeViewMapWithNum(4);
        Construct.removeViewMapWithNum(5);
        Construct.removeViewMapWithNum(6);
    }

    /**
     * Full reset: clears views first, then nulls the main view, layout page and layout parent and
     * clears the whole view map. Page switching returns early until setLayoutView registers a
     * layout page again.
     */
    protected void resetConstructState() {
        clearViews();
        Construct.setMainView(null);
        Construct.setLayoutPage(null);
        Construct.setLayoutParent(null);
        Construct.clearViewMap();
    }

    /**
     * Requires a main view attached to a ViewGroup parent; every child of that parent, the main
     * view included, is removed before onMainViewReady lets the subclass rebuild.
     */
    public void refreshMainView() {
        ((ViewGroup) Construct.getMainView().getParent()).removeAllViews();
        onMainViewReady(Construct.getMainView());
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        float fontScale = config.fontScale;
        // Runs on every resource lookup: when the font scale is not 1.0, a default Configuration,
        // whose fontScale is 1, is applied, so a system setting of 1.3 still leaves text at its
        // base size.
        if (fontScale != 1.0f) {
            config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    protected void setLayoutParentIfAbsent(ViewGroup layoutParent) {
        // The first parent stored wins; later calls change nothing until resetConstructState nulls
        // it.
        if (Construct.getLayoutParent() != null)
            return;
        Construct.setLayoutParent(layoutParent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float fontScale = newConfig.fontScale;
        if (fontScale != 1.0f) {
            // Called only for its side effect: getResources resets the font scale before the base
            // class handles the change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.enableLog(true);
        PermissionUtil.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toast overlays are removed on both pause and resume, so none survives leaving or
        // returning to the activity.
        BaseLayoutView.cancelToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseLayoutView.cancelToast();
        // The main view is cast without a check, so it must be a BaseLayoutView.
        if (Construct.getMainView() != null)
            ((BaseLayoutView) Construct.getMainView()).viewResume();
        if (Construct.getCurrentView() != null)
            Construct.getCurrentView().viewResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain re-applies the immersive flags.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    protected ViewGroup getLayoutParent() {
        return Construct.getLayoutParent();
    }

    protected void setMainView(View mainView) {
        Construct.setMainView(mainView);
    }
}
