/*
 * Pairs the phone screen's view with its presenter. PhoneView2 lists what the presenter can ask
 * the screen to do: show titles and messages, load, clear and display sorts, show contacts, open
 * dialogs and sort details, launch the dialer and hide loading. PhonePresenter adds nothing of its
 * own; it is PresenterAware bound to PhoneView2.
 */
package com.neusoft.qdrivelink.phone;

import android.content.Context;
import android.graphics.Bitmap;

import com.neusoft.qdrivelink.phone.bean.SortBean;
import com.neusoft.qdrivezeusbase.view.PresenterAware;
import com.neusoft.qdrivezeusbase.view.Startable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电话契约界面
 */
public interface PhoneContract {

    /**
     * 契约界面的view
     */
    interface PhoneView2 extends Startable {

        void showTitle(String title);

        void loadSortData(Context context);

        void clearSorts(Context context);

        void updateSorts(ArrayList<SortBean> sortBeanList);

        void displaySorts(ArrayList<SortBean> sortBeanList);

        void initView(Context context);

        void dismissLoading(Context context);

        void showEmptyMessage(String message);

        /**
         * Receives the sorts, a separate list of sort ids and icons keyed by Long in one call, so
         * the view can render all three together.
         */
        void showSortsWithIcons(ArrayList<SortBean> mSorts,
                                ArrayList<String> mSortIds, HashMap<Long, Bitmap> sortIconMap);

        void showContacts(ArrayList<Map<String, Object>> dataList, HashMap<String, String> contactsMap);

        void showSortDialog(Context context);

        void openSortDetail(Context context, String sortId);

        /**
         * The number is passed as a plain string, and the Context is supplied by the caller.
         */
        void launchDialer(Context context, String phone);

        void showMessage(String message);

        void hideLoading();
    }
    /**
     * 契约界面的presenter
     */
    interface PhonePresenter extends PresenterAware<PhoneView2> {

    }
}
