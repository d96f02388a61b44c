/*
 * Connects a PhoneView to ContactsCallLogHelper. Requests from the view go to the helper's static
 * methods, with this presenter passed along. Results arrive through the PhoneContract.PhoneView2
 * methods, which hand them to the view. The constructor registers the presenter with a non-null
 * view; the forwarding methods need that view. Dialing goes through openSortDetail, which checks
 * the number's format, and then callNumber, which gets CALL_PHONE and starts the call.
 */
package com.neusoft.qdrivelink.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.Utils.NumUtils;
import com.neusoft.qdrivelink.phone.bean.SortBean;
import com.neusoft.qdrivezeusbase.threadmanager.ThreadManager;
import com.neusoft.qdrivezeusbase.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhonePresenter implements PhoneContract.PhoneView2 {
    private PhoneView phoneView;

    public PhonePresenter(PhoneView phoneView) {
        if (phoneView != null) {
            this.phoneView = phoneView;
            this.phoneView.setPresenter(this);
        }
    }

    /**
     * The context must be an Activity, because it is cast for both the permission request and the
     * call. Only okOnclick places the call, and both refusal callbacks are empty, so a denied
     * request ends silently.
     */
    public void callNumber(Context context, final String number) {
        final Activity activity = (Activity) context;
        PermissionUtil.requestPermission(activity, new PermissionUtil.PermissionListener() {
            @Override
            public void okOnclick() {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                // This is checked again before dialing because starting ACTION_CALL without
                // CALL_PHONE throws a SecurityException; if the grant is missing, the user gets a
                // toast instead.
                int i = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    phoneView.showToastShort(activity.getString(R.string.text_phone_setting_call_permission));
                    return;
                }
                activity.startActivity(intent);
            }

            @Override
            public void onRefusePermission() {

            }

            @Override
            public void onRefusePermissionAndSettings() {

            }
        }, Manifest.permission.CALL_PHONE);

    }

    @Override
    public void openSortDetail(Context context, final String time) {
        // A null or empty number is ignored. A non-empty one that fails NumUtils.isTel, such as
        // "abc", gets an error toast and no call.
        if (!TextUtils.isEmpty(time)) {
            if (!NumUtils.isTel(time)) {
                phoneView.showToastShort(context.getString(R.string.text_phone_number_is_error));
                return;
            }
            callNumber(context, time);
        }
    }


    @Override
    public void showMessage(String message) {
        // The message text is ignored; this callback only hides the view's loading state.
        phoneView.hideLoading();
    }

    @Override
    public void showSortDialog(final Context context) {
        ContactsCallLogHelper.getLastCallLog(context,this);
    }

    /**
     * 载入联系人
     */
    @Override
    public void loadSortData(final Context context) {
        // Contacts are loaded on a ThreadManager thread rather than on the caller's thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCallLogHelper.loadContacts(context,PhonePresenter.this);
            }
        });
    }

    @Override
    public void showTitle(String title) {
        phoneView.showContactsFailed();
    }

    @Override
    public void showSortsWithIcons(ArrayList<SortBean> sortBeans, ArrayList<String> titles,
                                   HashMap<Long, Bitmap> bitmaps) {
        phoneView.showContactList(sortBeans,titles,bitmaps);
    }

    @Override
    public void showContacts(ArrayList<Map<String, Object>> recent, HashMap<String, String> hashMap) {
        phoneView.showRecentCalls(recent,hashMap);
    }

    @Override
    public void clearSorts(Context context) {
        ContactsCallLogHelper.sendCallRecords(context,this);
    }

    @Override
    public void dismissLoading(Context context) {
        ContactsCallLogHelper.loadFrequentContacts(context,this);
    }

    @Override
    public void launchDialer(final Context context, final String query) {
        // The context is not used; only the query and this presenter reach the helper.
        ContactsCallLogHelper.searchContactsInBackground(this, query);
    }

    @Override
    public void displaySorts(ArrayList<SortBean> sortBeans) {
        // The list argument is dropped; the view just refreshes its frequent-contacts list.
        phoneView.refreshFrequentList();
    }

    @Override
    public void start() {
    }

    @Override
    public void initView(Context context) {
        // Refreshes ContactsCallLogHelper.recentDays, the table that DateFormateUtils.uniformDay
        // reads, so this should run before day labels are formatted.
        ContactsCallLogHelper.refreshRecentDays();
    }

    @Override
    public void showEmptyMessage(String message) {
        phoneView.showRecentFailed();
    }

    @Override
    public void updateSorts(ArrayList<SortBean> sortBeans) {
        phoneView.setSearchEndView(sortBeans);
    }

    @Override
    public void hideLoading() {
        phoneView.getEmptyInput();
    }
}
