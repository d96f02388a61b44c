/*
 * Main screen of the app: a side menu of icons switches which page fills the content area, with a
 * voice button, an exit button and a link dialog driven by EventBus events. Menu clicks go through
 * selectMenu, which maps a MENU_ id to its icon and asks the presenter to apply the menu state.
 * The View2 callback updateMenuConstraints then animates the menu and reorders menuIcons.
 * viewResume reads the mirror status under AppConstants.stateLock and picks a constraint layout
 * for the current car type. It shares the MyApplication flags layoutRefreshPending and
 * isConnected, so a layout change is applied once per connect or disconnect.
 */
package com.neusoft.qdrivelink.mainpage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.interconnection.EmptyHolder;
import com.neusoft.qdrivelink.mapnavi.MapNaviView;
import com.neusoft.qdrivelink.mine.setting.SettingView;
import com.neusoft.qdrivelink.music.MusicView;
import com.neusoft.qdrivelink.otherapp.OtherAppView;
import com.neusoft.qdrivelink.phone.PhoneView;
import com.neusoft.qdrivelink.wifilink.LinkDialog;
import com.neusoft.qdrivelink.wifilink.ShowLinkBean;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.ModelAdaptationUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomLoadingDialog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainPageView extends BaseLayoutView implements MainPageContract.View2 {
    /**
     * Menu ids given to selectMenu. They are not positions in menuIcons, nor the page slots passed
     * to addOrResumeMainViewToPage (navi 0, music 1, phone 2, app 5, setting 6).
     */
    public static final int MENU_NAVI = 1;
    public static final int MENU_MUSIC = 2;
    public static final int MENU_PHONE = 3;
    public static final int MENU_APP = 4;
    public static final int MENU_SETTING = 5;
    private static final String GOOGLE_ASSISTANT_PACKAGE = "com.google.android.apps.googleassistant";
    private static final boolean DEBUG = false;
    /**
     * Set only through setPresenter. initView uses it right after constructing MainPagePresenter,
     * so it has to be assigned by the time that constructor returns.
     */
    MainPageContract.Presenter presenter;
    //menu 当前快速显示View
    private ImageView currentIcon;
    //menu 数组
    private ImageView[] menuIcons;
    //记录当前显示的Menu
    private int selectedMenu = MENU_NAVI;
    //当前选中需要置顶的View
    private ImageView selectedMenuView;
    /**
     * Created lazily by showLinkDialog and set back to null by connectSuccess, so a link attempt
     * after a success gets a fresh dialog.
     */
    private LinkDialog linkDialog;
    private CustomLoadingDialog loadingDialog;
    private Lock lock = new ReentrantLock();
    @ViewInject(R.id.cl_menu)
    private ConstraintLayout menuLayout;

    @ViewInject(R.id.iv_navi)
    private ImageView naviIcon;

    @ViewInject(R.id.iv_music)
    private ImageView musicIcon;

    @ViewInject(R.id.iv_phone)
    private ImageView phoneIcon;

    @ViewInject(R.id.iv_app)
    private ImageView appIcon;

    @ViewInject(R.id.iv_setting)
    private ImageView settingIcon;

    @ViewInject(R.id.btn_test)
    private Button testButton;

    @ViewInject(R.id.iv_exit)
    private ImageView exitIcon;

    @ViewInject(R.id.cl_map_navi)
    private ConstraintLayout mapNaviLayout;

    @ViewInject(R.id.ll_time_date)
    LinearLayout timeDateLayout;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.tv_date)
    private TextView dateText;

    @ViewInject(R.id.iv_google_voice)
    private ImageView googleVoiceIcon;

    public MainPageView(Context context) {
        super(context);
        initView(context);
    }

    public MainPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Event(R.id.btn_test)
    private void testOnClick(Button button) {
    }


    /**
     * Opens the voice-command activity. If nothing resolves the action, it only shows a toast and
     * returns. When this app is in the foreground, it first sends the home intent so the voice
     * screen is not opened over this app. ActivityNotFoundException shows a toast and returns at
     * once. A SecurityException shows a toast and calls associationStart, but still goes on to
     * wake the screen and report the app switch.
     */
    @Event(R.id.iv_google_voice)
    private void voiceClick(ImageView imageView) {

        Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
        // NEW_TASK is needed because getViewContext may not be an Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getViewContext().getPackageManager().resolveActivity(intent, 0) == null) {
            showToastShort(getViewContext().getResources().getString(R.string.text_google_voice_uninstall));
            return;
        }
        boolean appInForeground = isAppInForeground(getViewContext());
        if (appInForeground) {
            //first back to default
            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addCategory(Intent.CATEGORY_HOME);
            getViewContext().startActivity(intent1);
        }
        try {
            getViewContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToastShort(getViewContext().getResources().getString(R.string.text_google_voice_uninstall));
            return;
        } catch (SecurityException securityException) {
            // Unlike the case above, there is no return here, so the wake-up and the delayed
            // notification below still run.
            securityException.printStackTrace();
            showToastShort(getViewContext().getResources().getString(R.string.text_google_voice_uninstall));
            ModelAdaptationUtils.associationStart(getViewContext());
        }
        wakeUpScreen();
        // Handler() binds to the calling thread's looper, which is the UI thread for a click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 700 ms after the launch to tell the interconnection manager that the
                // foreground app changed.
                WifiInterconnectionManager.getInstance(getViewContext()).onAppSwitched();
            }
        }, 700);
    }

    /**
     * Runs on the main thread for each ShowLinkBean posted. The same dialog is reused and searches
     * again until connectSuccess clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLinkDialog(ShowLinkBean bean) {
        LogUtils.e("showLinkDialog");
        if (linkDialog == null) {
            linkDialog = new LinkDialog(mContext);
        }
        linkDialog.startSearch();
    }

    private void initView(Context context) {
        // EventBus throws when the same subscriber registers twice, hence the check; viewDestroy
        // does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        inflate(context, R.layout.layout_main_page, this);
        // The find calls only work after the inflate above has added the layout to this view.
        setLayoutView((ConstraintLayout) findViewById(R.id.cl_page_layout));
        setMainShowView((ConstraintLayout) findViewById(R.id.cl_show_layout));
        new MainPagePresenter(this);
        // Fills the @ViewInject fields and binds the @Event handlers. Those fields are null until
        // this runs, so menuIcons below must be built after it.
        MyXUtils.initViewInject(this);
        // settingIcon is left out, so only these four icons take part in the reordering done by
        // updateMenuConstraints.
        menuIcons = new ImageView[]{naviIcon, musicIcon, phoneIcon, appIcon};
        currentIcon = naviIcon;
        // Starts with navi as both the current and the selected icon at index 0, matching
        // selectedMenu's default of MENU_NAVI.
        presenter.applyMenuState(menuLayout, naviIcon, menuIcons, 0, naviIcon);
        //默认显示地图导航
        addViewToPage(0, new MapNaviView(mContext), true);
        //第一次启动时的操作
        Boolean isFirstStart = (Boolean) SharedPreferencesUtils.getParam(getViewContext(),
                "KEY_IS_FIRST_START", Boolean.TRUE);
        // The stored flag defaults to TRUE when absent, so onFirstStart runs on the first launch
        // only; FALSE is then saved.
        if (isFirstStart) {
            presenter.onFirstStart();
            SharedPreferencesUtils.setParam(getViewContext(),
                    "KEY_IS_FIRST_START", Boolean.FALSE);
        }
        // Both start hidden; viewResume sets the exit icon again for each car type.
        timeDateLayout.setVisibility(GONE);
        googleVoiceIcon.setVisibility(GONE);
    }

    @Event(R.id.iv_navi)
    private void naviOnClick(ImageView imageView) {
        selectMenu(MENU_NAVI);
        // Slot 0 is where initView placed the first MapNaviView, so later navi clicks reuse that
        // slot.
        addOrResumeMainViewToPage(0, MapNaviView.class, null, true);
    }

    @Event(R.id.iv_music)
    private void musicOnClick(ImageView imageView) {
        selectMenu(MENU_MUSIC);
        addOrResumeMainViewToPage(1, MusicView.class, null, true);
    }

    @Event(R.id.iv_phone)
    private void pboneOnClick(ImageView imageView) {
        selectMenu(MENU_PHONE);
        addOrResumeMainViewToPage(2, PhoneView.class, null, true);
    }

    /**
     * Shows the phone page without calling selectMenu, so the menu selection and highlight stay as
     * they were.
     */
    public void showPhonePage() {
        addOrResumeMainViewToPage(2, PhoneView.class, null, true);
    }

    @Event(R.id.iv_app)
    private void appOnClick(ImageView imageView) {
        selectMenu(MENU_APP);
        // App and setting use page slots 5 and 6, not 3 and 4.
        addOrResumeMainViewToPage(5, OtherAppView.class, null, true);
    }

    @Event(R.id.iv_setting)
    private void settingOnClick(ImageView imageView) {
        selectMenu(MENU_SETTING);
        addOrResumeMainViewToPage(6, SettingView.class, null, true);
    }

    @Event(R.id.iv_exit)
    private void exitOnClick(ImageView imageView) {
        Handler handler = new Handler();
        // Posted with zero delay, so the session starts on a later pass of the message loop rather
        // than inside the click. It is skipped when MirrorSdk.getStatus() returns -1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MirrorSdk.getStatus() != -1) {
                    MirrorSdk.getInstance().startSession();
                }
            }
        }, 0);
    }

    /**
     * With auto link enabled, the size is carHeight scaled by 0.67, or the main_menu_width
     * dimension when carHeight is -1. Otherwise it is half the display height. For example,
     * carHeight 720 gives 482.4, which the int cast cuts to 482, and a 1080-pixel-high display
     * gives 540.
     */
    private int getMenuSize() {
        Log.e("QDriveConn11", "Constants.carHeight:" + AppConstants.carHeight);
        float dimension = 0;
        if (AppConstants.autoLinkEnabled) {
            if (AppConstants.carHeight == -1) {
                dimension = getResources().getDimension(R.dimen.main_menu_width);
            } else {
                dimension = AppConstants.carHeight * 0.67f;
            }
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager windowService = (WindowManager) getViewContext().getSystemService(Context.WINDOW_SERVICE);
            // If no WindowManager is returned, the metrics keep heightPixels at 0 and the method
            // returns 0.
            if (windowService != null) {
                windowService.getDefaultDisplay().getMetrics(outMetrics);
            }
            dimension = outMetrics.heightPixels * 0.5f;
        }
        return (int) dimension;
    }

    /**
     * Records the index, maps it to its icon and has the presenter apply the menu state.
     * settingIcon is cleared first, so it stays selected only while MENU_SETTING is chosen. For an
     * unknown index, selectedMenu is still updated, but selectedMenuView becomes null and the menu
     * is left unchanged.
     */
    public void selectMenu(int index) {
        settingIcon.setSelected(false);
        selectedMenu = index;
        switch (index) {
            case MENU_NAVI:
                selectedMenuView = naviIcon;
                break;
            case MENU_MUSIC:
                selectedMenuView = musicIcon;
                break;
            case MENU_PHONE:
                selectedMenuView = phoneIcon;
                break;
            case MENU_APP:
                selectedMenuView = appIcon;
                break;
            case MENU_SETTING:
                selectedMenuView = settingIcon;
                settingIcon.setSelected(true);
                break;
            default:
                selectedMenuView = null;
                break;
        }
        if (selectedMenuView == null) {
            return;
        }
        // The position is looked up in menuIcons as reordered so far, not derived from the MENU_
        // value, because updateMenuConstraints moves icons between slots.
        int viewIndex = presenter.indexOfIcon(selectedMenuView, menuIcons);
        presenter.applyMenuState(menuLayout, currentIcon, menuIcons, viewIndex, selectedMenuView);
    }

    /**
     * The dialog is created once and reused; viewDestroy dismisses it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomLoadingDialog(getViewContext());
        }
        loadingDialog.showCustomDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectSuccess(EmptyHolder baseHolder) {
        if (linkDialog != null) {
            linkDialog.saveLinkHistory();
            linkDialog.dismissCustomDialog();
        }
        linkDialog = null;

    }

    /**
     * True only when a running process named after this package has foreground importance. A null
     * context gives false.
     */
    private boolean isAppInForeground(Context context) {
        if (context != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only when the screen is not interactive. Acquiring a screen-bright lock with
     * ACQUIRE_CAUSES_WAKEUP is what turns the screen on; when the screen is already on, nothing is
     * done.
     */
    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();
        if (!isScreenOn) {
            //Example uses SCREEN_BRIGHT_WAKE_LOCK to turn screen on from low power mode
            //This might be a deprecated solution
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());
            wakeLock.acquire(10000);
            wakeLock.release();
        }
    }

    /**
     * Starts the package's launcher activity, then wakes the screen and reports the app switch
     * after 700 ms, the same tail as voiceClick. It returns silently when the package has no
     * launch intent, for example when it is not installed.
     */
    public void launchApp(String packageName) {
        Intent appIntent = getViewContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (appIntent == null)
            return;
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the application context, which is not an Activity, so the NEW_TASK flag set
        // above is required.
        MyApplication.getInstance().startActivity(appIntent);
        wakeUpScreen();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiInterconnectionManager.getInstance(getViewContext()).onAppSwitched();
            }
        }, 700);
    }

    @Override
    public void setPresenter(MainPageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateMenuConstraints(ConstraintSet set, int index, ImageView icon) {
        // beginDelayedTransition must come before applyTo so that the constraint change is
        // animated rather than applied at once.
        TransitionManager.beginDelayedTransition(menuLayout);
        set.applyTo(menuLayout);
        // The order matters: slot 0 is overwritten before currentIcon is read, and currentIcon is
        // replaced last so the old value can still be stored at index.
        menuIcons[0] = icon;
        menuIcons[index] = currentIcon;
        currentIcon = icon;
    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismissCustomDialog();
        }
    }

    @Override
    public void updateTimeAndDate(final String timeString, final String dateString) {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setText(timeString);
                dateText.setText(dateString);
            }
        });
    }


    @Override
    public void viewResume() {
        super.viewResume();
        try {
            AppConstants.stateLock.lock();
            Log.e("QDriveConn11", "MainPageView viewResume currentLinkMode:" + MirrorSdk.getStatus());
            if (MirrorSdk.getStatus() == 0 || MirrorSdk.getStatus() == 1) {
                ((MainActivity) getViewContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("QDriveConn11", "ViewResume run() start MyApplication.resumeFlag:" +
                                MyApplication.layoutRefreshPending + ",MyApplication.carType:" + MyApplication.carType);
                        if (MyApplication.layoutRefreshPending) {
                            if (!StringUtils.isEmpty(MyApplication.carType)) {
                                String carType = MyApplication.carType;
                                switch (carType) {
                                    // This group gets the right-hand layout sized by getMenuSize,
                                    // with the exit and voice icons hidden.
                                    case "SS11R1":
                                    case "SX11RC":
                                    case "X70MC2":
                                    case "X50_H":
                                    case "SX11RA_10":
                                    case "SX11_R2_G":
                                    case "VX11_R1":
                                        exitIcon.setVisibility(GONE);
                                        googleVoiceIcon.setVisibility(GONE);
                                        // Each set copies the icons' current alpha, because
                                        // cloning from XML takes the layout's alpha and applyTo
                                        // would otherwise undo the menu highlight.
                                        ConstraintSet set = new ConstraintSet();
                                        set.clone(getViewContext(), R.layout.layout_main_page_right);
                                        set.constrainWidth(R.id.cl_menu, getMenuSize());
                                        set.constrainHeight(R.id.guideline_h, getMenuSize());
                                        set.setVisibility(R.id.iv_exit, GONE);
                                        set.setVisibility(R.id.iv_google_voice, GONE);
                                        set.setAlpha(R.id.iv_navi, naviIcon.getAlpha());
                                        set.setAlpha(R.id.iv_music, musicIcon.getAlpha());
                                        set.setAlpha(R.id.iv_phone, phoneIcon.getAlpha());
                                        set.setAlpha(R.id.iv_app, appIcon.getAlpha());
                                        TransitionManager.beginDelayedTransition(mapNaviLayout);
                                        set.applyTo(mapNaviLayout);
                                        // Clearing the flag makes further resumes during the same
                                        // connection skip the relayout.
                                        MyApplication.layoutRefreshPending = false;
                                        MyApplication.isConnected = true;
                                        break;
                                    // This group gets the single-column right layout with fixed
                                    // dimension values for the menu width and each icon height
                                    // instead of getMenuSize.
                                    case "MC2":
                                    case "X70":
                                    case "PIMC2":
                                    case "X50_L":
                                    case "SX11RA_8":
                                    case "SX11_R2_D":
                                        exitIcon.setVisibility(GONE);
                                        googleVoiceIcon.setVisibility(GONE);
                                        set = new ConstraintSet();
                                        set.clone(getViewContext(), R.layout.layout_main_page_right_single);
                                        set.constrainWidth(R.id.cl_menu, (int) getResources().getDimension(R.dimen.main_menu_width_single));
                                        set.constrainHeight(R.id.iv_navi, (int) getResources().getDimension(R.dimen.main_menu_icon_width_single));
                                        set.constrainHeight(R.id.iv_music, (int) getResources().getDimension(R.dimen.main_menu_icon_width_single));
                                        set.constrainHeight(R.id.iv_phone, (int) getResources().getDimension(R.dimen.main_menu_icon_width_single));
                                        set.constrainHeight(R.id.iv_app, (int) getResources().getDimension(R.dimen.main_menu_icon_width_single));
                                        set.setAlpha(R.id.iv_navi, naviIcon.getAlpha());
                                        set.setAlpha(R.id.iv_music, musicIcon.getAlpha());
                                        set.setAlpha(R.id.iv_phone, phoneIcon.getAlpha());
                                        set.setAlpha(R.id.iv_app, appIcon.getAlpha());
                                        set.constrainHeight(R.id.iv_google_voice, (int) getResources().getDimension(R.dimen.main_menu_icon_width_single));
                                        set.setVisibility(R.id.iv_exit, GONE);
                                        set.setVisibility(R.id.iv_google_voice, GONE);
                                        TransitionManager.beginDelayedTransition(mapNaviLayout);
                                        set.applyTo(mapNaviLayout);
                                        MyApplication.layoutRefreshPending = false;
                                        MyApplication.isConnected = true;
                                        break;
                                    // This group gets the same right layout as the first group,
                                    // but with the exit icon shown.
                                    case "T19C_R":
                                    case "T19FLR_i":
                                    case "T1Dr_H_i":
                                    case "T1Dr_L_i":
                                    case "T1Er_H_i":
                                    case "T1Er_L_i":
                                    case "T19FL_r":
                                    case "SV91-D4":
                                    case "YF-T1A_R":
                                    case "YF-T1D_R":
                                    case "YF-T1E_R":
                                    case "YF-M1DFL_R":
                                    case "T1A_R":
                                    case "YF-T19FL_R":
                                    case "SV91D1D2_R_i":
                                    case "SK83_r":
                                        exitIcon.setVisibility(VISIBLE);
                                        googleVoiceIcon.setVisibility(GONE);
                                        set = new ConstraintSet();
                                        set.clone(getViewContext(), R.layout.layout_main_page_right);
                                        set.constrainWidth(R.id.cl_menu, getMenuSize());
                                        set.constrainHeight(R.id.guideline_h, getMenuSize());
                                        set.setVisibility(R.id.iv_exit, VISIBLE);
                                        set.setVisibility(R.id.iv_google_voice, GONE);
                                        set.setAlpha(R.id.iv_navi, naviIcon.getAlpha());
                                        set.setAlpha(R.id.iv_music, musicIcon.getAlpha());
                                        set.setAlpha(R.id.iv_phone, phoneIcon.getAlpha());
                                        set.setAlpha(R.id.iv_app, appIcon.getAlpha());
                                        TransitionManager.beginDelayedTransition(mapNaviLayout);
                                        set.applyTo(mapNaviLayout);
                                        MyApplication.layoutRefreshPending = false;
                                        MyApplication.isConnected = true;
                                        break;
                                    // Base layout resized by getMenuSize, with exit marked visible
                                    // in the set only; the exit and voice views are not set
                                    // directly in this case.
                                    case "G836":
                                        set = new ConstraintSet();
                                        set.clone(getViewContext(), R.layout.layout_main_page);
                                        set.constrainWidth(R.id.cl_menu, getMenuSize());
                                        set.constrainHeight(R.id.guideline_h, getMenuSize());
                                        set.setVisibility(R.id.iv_exit, VISIBLE);
                                        set.setVisibility(R.id.iv_google_voice, GONE);
                                        set.setAlpha(R.id.iv_navi, naviIcon.getAlpha());
                                        set.setAlpha(R.id.iv_music, musicIcon.getAlpha());
                                        set.setAlpha(R.id.iv_phone, phoneIcon.getAlpha());
                                        set.setAlpha(R.id.iv_app, appIcon.getAlpha());
                                        TransitionManager.beginDelayedTransition(mapNaviLayout);
                                        set.applyTo(mapNaviLayout);
                                        MyApplication.layoutRefreshPending = false;
                                        MyApplication.isConnected = true;
                                        break;
                                    // T03_i, unknown car types and an empty carType all show exit
                                    // and leave isConnected false. They do not clear
                                    // layoutRefreshPending, so the check runs again on every
                                    // resume.
                                    case "T03_i":
                                        exitIcon.setVisibility(VISIBLE);
                                        googleVoiceIcon.setVisibility(GONE);
                                        MyApplication.isConnected = false;
                                        break;
                                    default:
                                        exitIcon.setVisibility(VISIBLE);
                                        googleVoiceIcon.setVisibility(GONE);
                                        MyApplication.isConnected = false;
                                        break;
                                }
                            } else {
                                exitIcon.setVisibility(VISIBLE);
                                googleVoiceIcon.setVisibility(GONE);
                                MyApplication.isConnected = false;
                            }
                        }
                        Log.e("QDriveConn11", "ViewResume run() end MyApplication.resumeFlag:" + MyApplication.layoutRefreshPending);
                    }
                });

                // Reapplies the menu state for the current selection so the highlight matches
                // after a layout change. It is skipped when selectMenu last got an unknown index.
                if (selectedMenuView != null) {
                    int viewIndex = presenter.indexOfIcon(selectedMenuView, menuIcons);
                    presenter.applyMenuState(menuLayout, currentIcon, menuIcons, viewIndex, selectedMenuView);
                }

            } else {
                ((MainActivity) getViewContext()).runOnUiThread(new Runnable() {
                    // Copies the icons' current alpha into the set, for the same reason as in the
                    // connected branch.
                    private void applyMenuAlphas(ConstraintSet set) {
                        set.setAlpha(R.id.iv_navi, naviIcon.getAlpha());
                        set.setAlpha(R.id.iv_music, musicIcon.getAlpha());
                        set.setAlpha(R.id.iv_phone, phoneIcon.getAlpha());
                        set.setAlpha(R.id.iv_app, appIcon.getAlpha());
                    }

                    @Override
                    public void run() {
                        // Undoes a car layout only if one was applied, returning to the base
                        // layout, clearing isConnected and letting the next car's layout apply;
                        // the icons are hidden in either case.
                        if (MyApplication.isConnected) {
                            exitIcon.setVisibility(GONE);
                            googleVoiceIcon.setVisibility(GONE);
                            ConstraintSet set = new ConstraintSet();
                            // Clones the base layout so the menu returns to its default width from
                            // the main_menu_width dimension.
                            set.clone(getViewContext(), R.layout.layout_main_page);
                            set.constrainWidth(R.id.cl_menu, (int) getResources().getDimension(R.dimen.main_menu_width));
                            set.constrainWidth(R.id.guideline_h, (int) getResources().getDimension(R.dimen.main_menu_width));
                            applyMenuAlphas(set);
                            set.setVisibility(R.id.iv_exit, GONE);
                            set.setVisibility(R.id.iv_google_voice, GONE);
                            TransitionManager.beginDelayedTransition(mapNaviLayout);
                            set.applyTo(mapNaviLayout);
                            MyApplication.isConnected = false;
                            // Setting this lets the next resume with status 0 or 1 apply a car
                            // layout again.
                            MyApplication.layoutRefreshPending = true;
                        }
                        exitIcon.setVisibility(GONE);
                        googleVoiceIcon.setVisibility(GONE);
                    }
                });
            }
        } catch (Exception e) {
            // 布局刷新失败时忽略
        } finally {
            // Pairs with the lock() at the top of the try, so other users of stateLock are not
            // blocked after an error.
            AppConstants.stateLock.unlock();
        }
    }
}
