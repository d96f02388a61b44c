/*
 * Base view for pages hosted inside one activity, plus static helpers for toasts and dialogs drawn
 * as overlay views. Navigation state lives in Construct: the layout page showing one view at a
 * time, the current page number and view, per-page history lists, and a transition-finished flag
 * that setLayoutView's LayoutTransition sets when an animation ends. A page switch pauses the
 * outgoing view, swaps the layout page's child and resumes the incoming one, creating new views by
 * reflection through the (Context, Bundle) constructor. Toasts and dialogs are added to and
 * removed from Construct's main show view, which setMainShowView must set first.
 */
package com.neusoft.qdrivezeusbase.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.view.customview.CustomToastView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class BaseLayoutView extends ConstraintLayout {

    /**
     * Time of the most recent showToast; each delayed removal compares against it so an older
     * timer does not remove a newer toast early.
     */
    private static volatile long showToastTime;
    /**
     * Durations in milliseconds; showToastShort is also the minimum age a toast must reach before
     * a delayed timer may remove it.
     */
    private static final int showToastShort = 1800;
    private static final int showToastLong = 3000;

    /**
     * Static overlay references shared by all instances; mDialogLayout stays non-null from
     * showDialog until dismissDialog or BaseActivity.clearViews.
     */
    @SuppressLint("StaticFieldLeak")
    public static ConstraintLayout mDialogLayout;
    /**
     * Created lazily by the first toast and reused afterwards, so it keeps the Context of that
     * first call.
     */
    @SuppressLint("StaticFieldLeak")
    public static CustomToastView mToastLayout;
    protected Context mContext;
    /**
     * Inbound arguments from the constructor or setParam, handed out once by getParam.
     */
    private Bundle mParam;
    /**
     * Starts as an empty Bundle, so getResultParam returns non-null unless setResultParam stores
     * null.
     */
    private Bundle mResultParam = new Bundle();
    private Toast mToast = null;

    public BaseLayoutView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Page switching looks up this constructor by reflection, so a subclass created that way must
     * declare a public (Context, Bundle) constructor, because getConstructor finds only public
     * ones. A null param leaves mParam null.
     */
    public BaseLayoutView(Context context, Bundle param) {
        super(context);
        mContext = context;
        if (param != null)
            mParam = param;
    }

    public static void cancelToast(){
        if (mToastLayout != null && Construct.getMainShowView() != null) {
            Construct.getMainShowView().removeView(mToastLayout);
        }
    }

    /**
     * The target is null because LayoutTransition applies this animator to each appearing child;
     * it fades from 0.6 to full alpha.
     */
    private Animator getAppearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(null, "Alpha", .6f, 1f));
        return set;
    }

    private Animator getDisappearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(null, "Alpha", 1f, .6f));
        return set;
    }

    /**
     * Shows msg as an overlay stretched over the main show view and schedules its removal after
     * duration plus 100 ms. Any visible toast is removed first, and empty text or a missing main
     * show view ends the call with no toast shown. new Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    private static void showToast(Context context, String msg, int duration) {
        cancelToast();
        if (StringUtils.isEmpty(msg))
            return;
        if (Construct.getMainShowView() == null)
            return;
        if (mToastLayout == null)
            mToastLayout = new CustomToastView(context);
        mToastLayout.setToast(msg);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Construct.getMainShowView().addView(mToastLayout, (ViewGroup.LayoutParams) params);
        // Each call overwrites this time, and the timers from earlier calls check against it.
        showToastTime = System.currentTimeMillis();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace: a long toast at t=0 schedules a check at 3100, and a short toast at
                // t=1500 schedules one at 3400. At 3100 only 1600 ms have passed since 1500, so it
                // returns; at 3400 1900 ms have passed, so the toast is removed. The 1800 ms
                // threshold applies to both durations.
                if ((System.currentTimeMillis() - showToastTime) < showToastShort)
                    return;
                cancelToast();

            }
        }, duration + 100);
    }


    /**
     * 切换页面
     */
    public void addOrResumeMainViewToPage(int pageNum, Class<?> clazz, Bundle param, boolean isNeedClearList) {
        // Public shorthand that never forces a new view and never pops to the root.
        addOrResumeMainViewToPage(pageNum, clazz, param, false, isNeedClearList);
    }

    /**
     * Shows an already built view; returns silently when no layout page is set or a layout
     * transition has not finished. With isHistory the view is appended to pageNum's history;
     * otherwise it is shown but not recorded, so a later reuse of that page's history will not
     * find it.
     */
    public void addViewToPage(int pageNum, BaseLayoutView view, boolean isHistory) {
        if (Construct.getLayoutPage() == null)
            return;
        if (!Construct.isIsTransitionFinish())
            return;
        Construct.setPageNum(pageNum);
        BaseLayoutView oldView = Construct.getCurrentView();
        if (oldView != null)
            oldView.viewPause();

        if (isHistory) {
            Construct.addViewToList(pageNum, view);
        }
        // The layout page holds at most one child, the current view; clearing it before adding
        // triggers the disappearing and appearing animations set up in setLayoutView.
        Construct.getLayoutPage().removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Construct.getLayoutPage().addView(view, params);
        Construct.setCurrentView(view);
        view.viewResume();
    }

    /**
     * Same flow as the overload above, but builds the view from clazz and param through its
     * (Context, Bundle) constructor.
     */
    protected void addViewToPage(int pageNum, Class<?> clazz, Bundle param, boolean isHistory) {
        if (Construct.getLayoutPage() == null)
            return;
        if (!Construct.isIsTransitionFinish())
            return;
        Construct.setPageNum(pageNum);
        BaseLayoutView oldView = Construct.getCurrentView();
        if (oldView != null)
            oldView.viewPause();
        // By this point the page number is already set and the old view paused, so a reflection
        // failure below leaves that state in place with the old view still attached, and shows a
        // long System Error toast.
        Constructor<?> constructor = null;
        BaseLayoutView view = null;
        try {
            constructor = clazz.getConstructor(new Class[]{Context.class, Bundle.class});
            view = (BaseLayoutView) constructor.newInstance(new Object[]{getViewContext(), param});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToastLong("System Error!");
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToastLong("System Error!");
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToastLong("System Error!");
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToastLong("System Error!");
            return;
        }
        if (isHistory) {
            Construct.addViewToList(pageNum, view);
        }
        Construct.getLayoutPage().removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Construct.getLayoutPage().addView(view, params);
        Construct.setCurrentView(view);
        view.viewResume();
    }

    protected void addOrResumeMainViewToPage(int pageNum, Class<?> clazz, Bundle param, boolean isNewView, boolean isNeedClearList) {
        addOrResumeMainViewToPage(pageNum, clazz, param, isNewView, false, isNeedClearList);
    }

    /**
     * Switches to pageNum, or re-selects it when it is already current. Re-selecting calls
     * viewReClick on the top history view unless isNewView is set or the history is empty, and
     * returns without checking the transition flag. Switching to another page either pops to the
     * root of clazz, reuses the top of that page's history with param, or builds a new view when
     * isNewView is set or no history exists.
     */
    protected void addOrResumeMainViewToPage(int pageNum, Class<?> clazz, Bundle param, boolean isNewView, boolean isPopToRoot, boolean isNeedClearList) {
        if (Construct.getLayoutPage() == null)
            return;
        boolean isOldPage = (pageNum == Construct.getPageNum()) ? true : false;
        ArrayList<BaseLayoutView> list = Construct.getViewList(pageNum);

        if (isOldPage) {
            if (!isNewView && list != null && list.size() > 0) {

                list.get(list.size() - 1).viewReClick();
            }
            return;
        }
        if (!Construct.isIsTransitionFinish())
            return;
        Construct.setPageNum(pageNum);
        BaseLayoutView oldView = Construct.getCurrentView();
        if (oldView != null)
            oldView.viewPause();
        BaseLayoutView view;
        if (!isNewView && list != null && list.size() > 0) {
            if (isPopToRoot) {
                // The root receives the new param before Construct.pageBack(clazz) handles the
                // navigation, so the swap below is skipped.
                list.get(0).setParam(param);
                Construct.pageBack(clazz);
                return;
            }
            // Example: switching from page 0 to page 2 whose history is [A, B] shows B again with
            // param replacing its stored arguments; A stays below it.
            view = list.get(list.size() - 1);
            view.setParam(param);
        } else {
            try {
                Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class, Bundle.class});
                view = (BaseLayoutView) constructor.newInstance(new Object[]{getViewContext(), param});
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
                showToastLong("System Error!");
                return;
            }
            // Only with isNeedClearList does the new view replace pageNum's history as its sole
            // entry; otherwise it is shown without being recorded.
            if (isNeedClearList) {
                Construct.removeViewMapWithNum(pageNum);
                Construct.addViewToList(pageNum, view);
            }
        }
        try {
            // Exceptions while swapping the shown view are logged and reported.
            Construct.getLayoutPage().removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Construct.getLayoutPage().addView(view, params);
            Construct.setCurrentView(view);
            view.viewResume();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            showToastLong("System Error!");
        }
    }

    @NonNull
    public String getString(@StringRes int val) {
        return getViewContext().getString(val);
    }


    /**
     * 后台切换页面
     */
    protected void backgroundPageBack(int pageNum, Class clazz) {
        // For the current page this is an ordinary pageBack(clazz). For another page it walks that
        // page's history from the top, calling viewDestroy on each entry and removing it until it
        // meets an instance of clazz, which stays. Example: [A, B, C] with clazz B destroys C and
        // stops at B; with no instance of clazz the list ends empty. Nothing is shown, and the
        // page's history list must exist.
        if (pageNum == Construct.getPageNum()) {
            pageBack(clazz);
        } else {
            // 非当前页面：移除目标页面之上的所有页面
            for (int i = Construct.getViewList(pageNum).size() - 1; i >= 0; i--) {
                if (clazz.isInstance(Construct.getViewList(pageNum).get(i)))
                    return;
                Construct.getViewList(pageNum).get(i).viewDestroy();
                Construct.getViewList(pageNum).remove(i);
            }
        }
    }

    /**
     * 页面返回
     */
    protected void pageBack() {
        // Navigation back is delegated to Construct, which owns the history lists.
        Construct.pageBack();
    }

    /**
     * 返回到指定页面
     */
    protected void pageBack(Class c) {
        Construct.pageBack(c);
    }


    /**
     * setLayoutTransition-onlyfor-layoutpage
     */
    protected void setLayoutView(ViewGroup page) {
        // Installs 200 ms fades with no start delay on page and registers it as Construct's layout
        // page, which the page switching methods require. The end listener sets the transition
        // flag to true, which reopens the gates in addViewToPage, addOrResumeMainViewToPage and
        // showDialog.
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, getAppearingAnimation());
        transition.setDuration(LayoutTransition.APPEARING, 200);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setAnimator(LayoutTransition.DISAPPEARING, getDisappearingAnimation());
        transition.setDuration(LayoutTransition.DISAPPEARING, 200);

        // Also animates the layout change of the remaining children when one is removed, starting
        // at once.
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Runs at the end of each transition, whatever its type.
                Construct.setIsTransitionFinish(true);
            }
        });
        page.setLayoutTransition(transition);
        Construct.setLayoutPage(page);
    }


    /**
     * 判断当前页面是否为指定类型
     */
    public boolean isCurrentView(Class<?> clazz) {
        // Class.isInstance returns false for null, so the result is false when there is no current
        // view.
        return clazz.isInstance(Construct.getCurrentView());
    }

    public static boolean isDialogShow() {
        return (mDialogLayout != null) ? true : false;
    }


    /**
     * 显示提示框
     */
    public void showToastLong(String msg) {
        // The instance shortcuts use this view's stored context; both durations go through
        // showToast.
        showToastLong(getViewContext(), msg);
    }

    public void showToastShort(String msg) {
        showToastShort(getViewContext(), msg);
    }

    public static void showToastLong(Context context, String msg) {
        showToast(context, msg, showToastLong);
    }

    public static void showToastShort(Context context, String msg) {
        showToast(context, msg, showToastShort);
    }

    /**
     * get MainLayout
     */
    public View getMainView() {
        return Construct.getMainView();
    }

    /**
     * setMainLayout
     */
    protected void setMainShowView(ViewGroup layout) {
        Construct.setMainShowView(layout);
    }

    /**
     * showDialog
     */
    public void showDialog(ConstraintLayout layout) {
        // Shows one full-screen dialog overlay at a time: nothing is shown when no main show view
        // exists or a transition is unfinished, and any previous dialog is removed before layout
        // is added.
        if (Construct.getMainShowView() == null)
            return;
        if (!Construct.isIsTransitionFinish())
            return;
        if (mDialogLayout != null)
            dismissDialog();

        mDialogLayout = layout;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Construct.getMainShowView().addView(layout, (ViewGroup.LayoutParams) params);
    }

    /**
     * dismiss dialog
     */
    public void dismissDialog() {
        // Expects the main show view the dialog was added to still to be set; clearing the
        // reference makes isDialogShow return false.
        if (mDialogLayout != null) {
            Construct.getMainShowView().removeView(mDialogLayout);
            mDialogLayout = null;
        }
    }


    public Bundle getParam() {
        // Hands out the stored arguments once: the field is cleared, so a second call returns null
        // until setParam stores new ones, as addOrResumeMainViewToPage does when reusing a view.
        if (mParam != null) {
            Bundle bundle = mParam;
            bundle.clone();
            mParam = null;
            return bundle;
        } else
            return null;
    }

    public void setParam(Bundle param) {
        mParam = param;
    }

    public Bundle getResultParam() {
        return mResultParam;
    }

    public void setResultParam(Bundle resultParam) {
        mResultParam = resultParam;
    }

    /**
     * The Context given at construction, also used for reflective view creation, toasts and
     * getString.
     */
    public Context getViewContext() {
        return mContext;
    }

    /**
     * Hooks for subclasses, empty here. viewResume runs once a view is attached as current and
     * when the activity resumes, and viewPause when another view replaces it. viewReClick runs
     * when its page is re-selected while it is on top, and viewDestroy when backgroundPageBack
     * drops it.
     */
    public void viewResume() {

    }

    public void viewReClick() {

    }

    public void viewPause() {

    }

    public void viewDestroy() {

    }
}
