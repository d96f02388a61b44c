/*
 * Holds shared static navigation state: the container views, the current page number and a stack
 * of BaseLayoutView screens for each page number. Screens are pushed with addViewToList, and the
 * pageBack overloads pop the current page's top screen, destroy it, attach the new top to the
 * layout page, record it as current and resume it, optionally handing the popped screen's result
 * Bundle down. setLayoutPage and setPageNum must be called before pageBack, since it reads both.
 * Every caller shares this one table of stacks.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import java.util.ArrayList;
import java.util.Hashtable;

public class Construct {

    public static final String KEY_IS_FIRST_START = "KEY_IS_FIRST_START";
    public static final String KEY_DISCLAIMER_READ = "KEY_DISCLAIMER_READ";


    private static ViewGroup layoutPage;
    private static ViewGroup layoutParent;
    private static View mainView;
    private static ViewGroup mainShowView;
    /**
     * Starts at -1, the same value as PageNumType.PAGE_NUM_TYPE_START, until setPageNum is called.
     */
    private static int pageNum = -1;

    private static BaseLayoutView currentView;
    private static boolean isTransitionFinish = true;

    public static final void setIsTransitionFinish(boolean isfinish) {
        isTransitionFinish = isfinish;
    }

    public static final boolean isIsTransitionFinish() {
        return isTransitionFinish;
    }

    public static ViewGroup getLayoutPage() {
        return layoutPage;
    }

    /**
     * 保存承载页面的布局
     */
    public static final void setLayoutPage(ViewGroup p) {
        layoutPage = p;
    }

    public static ViewGroup getLayoutParent() {
        return layoutParent;
    }

    /**
     * 保存最外层的父布局
     */
    public static final void setLayoutParent(ViewGroup p) {
        layoutParent = p;
    }

    public static final float SCREEN_WIDTH_PERCENT = 0.65f;
    public static final float SCREEN_HEIGH_PERCENT = 0.4f;

    public static View getMainView() {
        return mainView;
    }

    public static final void setMainView(View mainview) {
        mainView = mainview;
    }

    public static ViewGroup getMainShowView() {
        return mainShowView;
    }

    public static void setMainShowView(ViewGroup mainShowView) {
        Construct.mainShowView = mainShowView;
    }

    public static int getPageNum() {
        return pageNum;
    }

    public static final void setPageNum(int num) {
        pageNum = num;
    }


    /**
     * Maps a page number to its screen stack, with the last element as the top; created lazily by
     * addViewToList and reset to null by clearViewMap.
     */
    private static Hashtable<Integer, ArrayList<BaseLayoutView>> viewHashTable;


    /**
     * Pushes a view onto the given page's stack, creating the table and the list on first use; the
     * same view can be pushed more than once.
     */
    public static void addViewToList(int pagenum, BaseLayoutView view) {
        if (viewHashTable == null) {
            viewHashTable = new Hashtable<Integer, ArrayList<BaseLayoutView>>();
        }
        ArrayList<BaseLayoutView> list;
        {
            if (viewHashTable.get(pagenum) == null) {
                list = new ArrayList<BaseLayoutView>();
            } else {
                list = viewHashTable.get(pagenum);
            }
        }
        list.add(view);
        viewHashTable.put(pagenum, list);
    }

    /**
     * Drops every stack without calling viewPause or viewDestroy on its views, unlike
     * removeViewMapWithNum; a later addViewToList builds a fresh table.
     */
    public static void clearViewMap() {
        if (viewHashTable == null) {
            return;
        }
        viewHashTable.clear();
        viewHashTable = null;
    }

    public static final int ITEM_PAGE_NUM = 10;

    /**
     * Returns the stored list itself, so pageBack's removals change the stack; null means there is
     * no table or no entry for that page.
     */
    public static ArrayList<BaseLayoutView> getViewList(int pagenum) {
        if (viewHashTable == null || viewHashTable.get(pagenum) == null) {
            return null;
        }
        return viewHashTable.get(pagenum);
    }

    public static boolean pageBack() {
        return pageBack(true);
    }

    /**
     * Takes the page's stack out of the table, then pauses and destroys each view from bottom to
     * top before emptying the list; an unknown page number does nothing.
     */
    public static void removeViewMapWithNum(int paegnum) {
        if (viewHashTable == null) {
            return;
        }

        if (viewHashTable.containsKey(paegnum)) {
            ArrayList<BaseLayoutView> viewlist = viewHashTable.remove(paegnum);

            for (Object object : viewlist) {
                ((BaseLayoutView) object).viewPause();
                ((BaseLayoutView) object).viewDestroy();
            }

            viewlist.clear();
        }

    }

    /**
     * Pops one screen of the current page and needs at least two, so that one remains to show. For
     * [A, B, C], C is paused and destroyed, B replaces what the layout page held, becomes current,
     * receives C's non-empty result Bundle when changestate is true, and is resumed. Any
     * exception, such as an unset layout page, gives false.
     */
    public static boolean pageBack(boolean changestate) {

        try {
            if (getViewList(getPageNum()) != null && getViewList(getPageNum()).size() > 1) {//此处要大于1否则空指针
                int index = getViewList(getPageNum()).size();
                BaseLayoutView currentview = getViewList(getPageNum()).remove(index - 1);
                currentview.viewPause();
                currentview.viewDestroy();

                // Size is read again after the removal so that index points at the new top.
                index = getViewList(getPageNum()).size();

                BaseLayoutView top = getViewList(getPageNum()).get(index - 1);
                // The layout page shows one screen at a time, so it is emptied before the new top
                // is added to fill it.
                getLayoutPage().removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                getLayoutPage().addView(top, params);
                setCurrentView(top);
                if (changestate && !currentview.getResultParam().isEmpty()) {
                    top.getParam().putAll(currentview.getResultParam());
                }

                top.viewResume();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 逐级返回，直到栈顶为指定类型的页面
     *
     * @return 是否找到指定类型的页面
     */
    public static boolean pageBack(Class clsInUp) {
        // The current page must already have a non-empty stack; the original top and its result
        // Bundle are captured before any popping.
        int index = getViewList(getPageNum()).size();
        BaseLayoutView top = getViewList(getPageNum()).get(index - 1);
        Bundle resultParam = top.getResultParam();

        // If the top already matches, nothing is popped: it is only re-attached, made current and
        // resumed.
        if (clsInUp.isInstance(top)) {
            getLayoutPage().removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getLayoutPage().addView(top, params);
            setCurrentView(top);
            top.viewResume();
            return true;
        } else {
            if (getViewList(getPageNum()) != null && getViewList(getPageNum()).size() > 1) {//此处要大于1否则空指针
                // Each pass looks at the present top, because each pageBack(false) removes one
                // view. For [A, B, C] with A wanted, C and then B are popped, and A then gets C's
                // result params. The merge happens after the pop that exposed A, so its viewResume
                // has already run.
                for (int i = index; i > 0; i--) {
                    BaseLayoutView view = getViewList(getPageNum()).get(i - 1);
                    if (clsInUp.isInstance(view)) {
                        if (!resultParam.isEmpty()) {
                            view.getParam().putAll(top.getResultParam());
                        }
                        return true;
                    }
                    pageBack(false);
                }
                return false;
            } else {
                return false;
            }
        }
    }

    public static BaseLayoutView getCurrentView() {
        return currentView;
    }


    public static void setCurrentView(BaseLayoutView currentView1) {
        currentView = currentView1;
    }


    public static class PageNumType {
        public static final int PAGE_NUM_TYPE_START = -1;
        public static final int PAGE_NUM_TYPE_MAP_NAVI = 0;
        public static final int PAGE_NUM_TYPE_MUSIC = 1;
        public static final int PAGE_NUM_TYPE_PHONE = 2;
        public static final int PAGE_NUM_TYPE_FRIEND = 3;
        public static final int PAGE_NUM_TYPE_VOICE = 4;
        public static final int PAGE_NUM_TYPE_APP = 5;
        public static final int PAGE_NUM_TYPE_SETTING = 6;

    }

    /**
     * 白天夜晚模式类型
     */
    public static class DayNightTypeValue {
        public static final int VALUE_AUTO = 0;
        public static final int VALUE_DAY = 1;
        public static final int VALUE_NIGHT = 2;
    }

    /**
     * 语音提示类型
     */
    public static class VoiceTypeValue {
        public static final int VALUE_DETAIL = 0;
        public static final int VALUE_SIMPLE = 1;
        public static final int VALUE_QUIET = 2;
    }
}
