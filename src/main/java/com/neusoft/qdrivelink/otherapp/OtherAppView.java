/*
 * Shows the user's picked apps in a horizontal two-row grid and lets the user launch them or edit
 * the selection. Setup inflates the layout, binds a presenter, injects the views, shows a loading
 * dialog and registers a package add and remove receiver. It then loads the lists on a background
 * thread and swaps them in on the UI thread. The adapter shows selectedApps normally and allApps
 * in edit mode, which onCancel enters and the finish button leaves. In edit mode, onInfoReceived
 * toggles an app's selection in memory and in the database.
 */
package com.neusoft.qdrivelink.otherapp;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.otherapp.adapter.AppListAdapter;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivelink.otherapp.service.BootReceiver;
import com.neusoft.qdrivezeusbase.threadmanager.ThreadManager;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomLoadingDialog;

import app.callback.AppInfoCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OtherAppView extends BaseLayoutView implements OtherAppContract.View2, AppInfoCallback {
    @ViewInject(R.id.tv_app_add_finish)
    private AppCompatTextView addFinishText;

    @ViewInject(R.id.rv_app_list)
    private RecyclerView appList;
    /**
     * Replaced by the map from loadApps once the background load finishes.
     */
    private HashMap<String, ArrayList<MyAppInformationBean>> appsByKey = new HashMap<>();
    /**
     * Empty until the load finishes; it holds the same bean objects that selectedApps holds.
     */
    private ArrayList<MyAppInformationBean> allApps = new ArrayList<>();
    /**
     * Starts empty and is given to the adapter before loading ends; after loading, its last entry
     * is the add-button bean.
     */
    private ArrayList<MyAppInformationBean> selectedApps = new ArrayList<>();
    // 列表适配器
    private AppListAdapter adapter;
    private CustomLoadingDialog loadingDialog;
    private OtherAppContract.Presenter presenter;

    private KeyguardManager keyguardManager;

    private BootReceiver mPakageRemoveReceiver;

    /**
     * Picks the list to match the adapter's mode, so it can be called after any list change.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            if (adapter.isEditMode()) {
                adapter.setAppList(allApps);
            } else {
                adapter.setAppList(selectedApps);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves edit mode, shows the selected list again from the top and hides the finish button.
     */
    @Event(R.id.tv_app_add_finish)
    private void appAddFinish(TextView view) {
        addFinishText.setVisibility(INVISIBLE);
        adapter.setEditMode(false);
        adapter.setAppList(selectedApps);
        adapter.notifyDataSetChanged();
        appList.scrollToPosition(0);
    }

    public OtherAppView(Context context) {
        super(context);
        initView(context);
    }

    public OtherAppView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    public OtherAppView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OtherAppView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_other_app, this);
        // The presenter's constructor calls setPresenter, which fills the presenter field that the
        // background load and the receiver use.
        new OtherAppPresenter(this);

        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        // Must run before registerPackageReceiver, which uses the injected addFinishText and
        // appList.
        MyXUtils.initViewInject(this);
        loadingDialog = new CustomLoadingDialog(getViewContext());
        loadingDialog.showCustomDialog();

        registerPackageReceiver();
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock has a 10
        // second timeout and is released straight away, so it only gives a wake-up.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        //参数代表的是持续时间
        wakeLock.acquire(10000);
        wakeLock.release();
    }

    /**
     * Besides registering the receiver, it starts the background load and sets up the adapter and
     * grid. The adapter is created after the load is queued, so it first shows the empty
     * selectedApps.
     */
    private void registerPackageReceiver() {
        mPakageRemoveReceiver = new BootReceiver();
        // 安装或删除安装包返回的信息
        mPakageRemoveReceiver.setListener(new BootReceiver.PackageChangeListener() {
            @Override
            public void onPackageRemoved(MyAppInformationBean myAppInformationBean) {
                // Matches by package name, deletes the saved row and stops at once, so the
                // for-each loop does not continue over the changed list.
                for (MyAppInformationBean bean : allApps) {
                    if (bean.getPackageName().equals(myAppInformationBean.getPackageName())) {
                        allApps.remove(bean);
                        selectedApps.remove(bean);
                        presenter.removeApp(bean);

                        refreshAdapter();
                        break;
                    }
                }
            }

            @Override
            public void onPackageAdded(MyAppInformationBean myAppInformationBean) {
                // New packages go only into allApps and are not selected until the user picks
                // them.
                allApps.add(myAppInformationBean);
                refreshAdapter();
            }
        });
        addFinishText.setVisibility(INVISIBLE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package");
        getViewContext().registerReceiver(mPakageRemoveReceiver, intentFilter);

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, because loading labels and icons for every installed
                // package is slow.
                final HashMap<String, ArrayList<MyAppInformationBean>> loaded = presenter.loadApps(getContext());

                ((MainActivity) getViewContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swapped on the UI thread so the adapter's lists only change on the
                        // thread that draws them.
                        appsByKey = loaded;
                        allApps = appsByKey.get(AppRepository.ALL_APPS_KEY);
                        selectedApps = appsByKey.get(AppRepository.SELECTED_APPS_KEY);
                        refreshAdapter();
                        if (loadingDialog != null) {
                            loadingDialog.dismissCustomDialog();
                        }
                    }
                });


            }
        });

        adapter = new AppListAdapter(getViewContext(), selectedApps);
        adapter.setEditMode(false);
        adapter.setListener(OtherAppView.this);
        appList.setAdapter(adapter);

        // Span count 2 with orientation 0, which is horizontal, gives two rows that scroll
        // sideways.
        LinearLayoutManager manager = new GridLayoutManager(mContext, 2);
        manager.setOrientation(0);
        appList.setLayoutManager(manager);
    }

    @Override
    public void onCancel() {
        addFinishText.setVisibility(VISIBLE);
        adapter.setEditMode(true);
        adapter.setAppList(allApps);
        adapter.notifyDataSetChanged();
        appList.scrollToPosition(0);
    }

    @Override
    public void onMessage(String packageName) {
        // When the lock screen is up, it shows a toast asking the user to unlock and does not
        // launch anything.
        boolean locked = keyguardManager.isKeyguardLocked();

        if (locked) {
            showToastShort(getViewContext().getResources().getString(R.string.text_unlock_your_phone));
            return;
        }

        Intent intent = getViewContext()
                .getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
        acquireWakeLock();

        // After the launch, it wakes the screen and pauses screen capture.
        WifiInterconnectionManager.getInstance(getViewContext()).pauseScreenCapture();
    }

    @Override
    public void onInfoReceived(MyAppInformationBean myAppInformationBean, int i) {
        if (myAppInformationBean.isSelected()) {
            myAppInformationBean.setSelected(false);

            allApps.get(i).setSelected(false);

            selectedApps.remove(myAppInformationBean);
            presenter.removeApp(myAppInformationBean);
        } else {
            //如果存在未选择状态的设置为选择
            myAppInformationBean.setSelected(true);
            allApps.get(i).setSelected(true);
            selectedApps.add(selectedApps.size() - 1, myAppInformationBean);

            presenter.addApp(myAppInformationBean);
        }
        adapter.notifyItemChanged(i);
    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
        if (mPakageRemoveReceiver != null) {
            getViewContext().unregisterReceiver(mPakageRemoveReceiver);
            mPakageRemoveReceiver = null;
        }
        addFinishText.setVisibility(INVISIBLE);
        adapter.setEditMode(false);
        adapter.setAppList(selectedApps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void viewResume() {
        super.viewResume();

        refreshAdapter();
    }

    @Override
    public void setPresenter(OtherAppContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
