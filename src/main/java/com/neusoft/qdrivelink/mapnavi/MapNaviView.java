/*
 * Layout view with three navigation app tiles, for Google Maps, Waze and HERE, that launches the
 * matching app when its tile is tapped. initView inflates the layout and creates a
 * MapNaviPresenter, which hands itself back through setPresenter; it then binds the annotated
 * fields and click handlers through MyXUtils. Each viewResume asks the presenter which of the
 * three packages are installed and marks each tile. A tap launches only a marked app and otherwise
 * shows a toast. Launching is refused while the keyguard is locked, and a successful start wakes
 * the screen and pauses screen capture.
 */
package com.neusoft.qdrivelink.mapnavi;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mapnavi.view.CustomNavigationAppView;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MapNaviView extends BaseLayoutView implements MapNaviContract.View2 {

    // 谷歌导航的包名
    private final String googlePackageName = "com.google.android.apps.maps";

    // Waze的包名
    private final String wazePackageName = "com.waze";

    // HERE地图的包名
    private final String herePackageName =  "com.here.app.maps";

    /**
     * These tile fields are filled by MyXUtils.initViewInject in initView.
     */
    @ViewInject(R.id.cnav_google)
    private CustomNavigationAppView googleNavView;

    @ViewInject(R.id.cnav_waze)
    private CustomNavigationAppView wazeNavView;

    @ViewInject(R.id.cnav_here)
    private CustomNavigationAppView hereNavView;

    private KeyguardManager keyguardManager;

    /**
     * Checks the tile's stored flag, set by refreshAppStates on resume or by the tile's XML
     * attribute, rather than querying the package again.
     */
    @Event(R.id.cnav_google)
    private void googleOnclick(View view) {
        if (googleNavView.isCustomExist()) {
            launchNavigationApp(googlePackageName);
        } else {
            showToastShort(getViewContext().getResources().getString(R.string.text_navigation_no_setup));

        }

    }

    @Event(R.id.cnav_waze)
    private void wazeOnclick(View view) {
        if (wazeNavView.isCustomExist()) {
            launchNavigationApp(wazePackageName);
        } else {
            showToastShort(getViewContext().getResources().getString(R.string.text_navigation_no_setup));

        }

    }

    @Event(R.id.cnav_here)
    private void hereOnclick(View view) {
        if (hereNavView.isCustomExist()) {
            launchNavigationApp(herePackageName);
        } else {
            showToastShort(getViewContext().getResources().getString(R.string.text_navigation_no_setup));

        }
    }

    private MapNaviContract.Presenter presenter;

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.layout_navi, this);
        // Kept so that every launch can check whether the keyguard is locked.
        keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);


        // The presenter's constructor calls setPresenter(this), so the presenter field is set
        // before viewResume reaches refreshAppStates.
        new MapNaviPresenter(this);
        // Comes after the inflate call, so the ids named in the annotations exist in this view's
        // hierarchy.
        MyXUtils.initViewInject(this);
    }

    private void wakeScreen(){
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
        // released right after, so the 10000 ms timeout only caps a lock that is not kept.
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        //创建唤醒锁
        PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        //点亮屏幕
        wl.acquire(10000);
        //释放
        wl.release();
    }

    /**
     * Each tile's flag mirrors the current install state, so a tile whose package is missing is
     * dimmed by setCustomExist(false).
     */
    private void refreshAppStates(){
        if (presenter.isAppInstalled(googlePackageName)) {
            googleNavView.setCustomExist(true);
        } else {
            googleNavView.setCustomExist(false);
        }
        if (presenter.isAppInstalled(wazePackageName)) {
            wazeNavView.setCustomExist(true);
        } else {
            wazeNavView.setCustomExist(false);

        }
        if (presenter.isAppInstalled(herePackageName)){
            hereNavView.setCustomExist(true);
        } else {
            hereNavView.setCustomExist(false);
        }
    }

    @Override
    public void setPresenter(MapNaviContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void launchNavigationApp(String packagename) {
        // While locked, only a toast is shown: no intent is built, the screen is not woken and
        // capture is not paused.
        if (keyguardManager.isKeyguardLocked()){
            showToastShort(getViewContext().getResources().getString(R.string.text_unlock_your_phone));
            return;
        }
        Intent intent = getViewContext().getPackageManager().getLaunchIntentForPackage(packagename);
        // When the package has no launch intent, the method returns silently, skipping the wake
        // and the capture pause.
        if (intent== null) return;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
        wakeScreen();
        //打开第三方app时，断开投屏
        WifiInterconnectionManager.getInstance(getViewContext()).pauseScreenCapture();

    }


    @Override
    public void viewResume() {
        super.viewResume();
        // Refreshed on every resume, so apps installed or removed while the page was away are
        // reflected in the tiles.
        refreshAppStates();
    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
    }

    /**
     * Each of the four constructors runs initView after its super call.
     */
    public MapNaviView(Context context) {
        super(context);
        initView(context);
    }

    public MapNaviView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    public MapNaviView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MapNaviView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }
}
