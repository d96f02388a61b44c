/*
 * Drives the settings page: a layout view that inflates its layout, binds widgets and click
 * handlers through xUtils annotations, and pairs itself with a SettingPresenter that supplies the
 * version label. Update checks for the phone app and the car-side app report through callbacks
 * that post numbered messages to a single Handler, which sets the red-dot visibility and shows the
 * update dialogs and toasts. Other rows open system settings screens, the help page, or Wi-Fi link
 * and disconnect flows. Six quick taps on the version text open the upload screen, and six on its
 * label flip the saved server choice.
 */
package com.neusoft.qdrivelink.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.help.UseHelpView;
import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;
import com.neusoft.qdrivelink.upgrade.update.UpdateUtils;
import com.neusoft.qdrivelink.upgrade.updateinterface.CheckLinkAppResultCallBack;
import com.neusoft.qdrivelink.upgrade.updateinterface.UpGradeCallBack;
import com.neusoft.qdrivelink.upload.UploadActivity;
import com.neusoft.qdrivelink.wifilink.ShowLinkBean;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingView extends BaseLayoutView implements SettingContract.View2, CompoundButton.OnCheckedChangeListener {

    static final long TAP_WINDOW_MS = 2200L; // 连续点击窗口（毫秒）
    /**
     * Number of timestamps each tap array keeps; a gesture fires when the oldest of the last six
     * taps is no older than TAP_WINDOW_MS.
     */
    static final int MAX_TAPS = 6;

    /**
     * Set by the SettingPresenter constructor through setPresenter during initView;
     * refreshVersionText dereferences it, so it must be set before that call.
     */
    private SettingContract.Presenter presenter;

    @ViewInject(R.id.check_appversion)
    private ConstraintLayout clcarVersion;
    @ViewInject(R.id.cl_wifi)
    private ConstraintLayout clversionTesting;
    @ViewInject(R.id.cl_direct)
    private ConstraintLayout clcheckVersion;
    @ViewInject(R.id.cl_help)
    private ConstraintLayout clhelp;
    @ViewInject(R.id.cl_permission)
    private ConstraintLayout clopenPermission;
    @ViewInject(R.id.cl_version)
    private ConstraintLayout clversion;
    @ViewInject(R.id.iv_red_icon_car)
    private ImageView versionUpdate;
    @ViewInject(R.id.iv_red_icon_car1)
    private ImageView carUpdate;
    @ViewInject(R.id.tv_version_label)
    private TextView versionLabel;
    @ViewInject(R.id.tv_version)
    private TextView versionName;
    /**
     * Factory name and car type saved in shared preferences; both default to empty strings and are
     * passed to MainActivity.checkLinkAppUpdate.
     */
    private String factoryName;
    private String carType;

    @ViewInject(R.id.log_view)
    private View logView;

    @ViewInject(R.id.cl_version_linkapp)
    private ConstraintLayout clcarUpdate;
    @ViewInject(R.id.switch_control)
    private Switch switchAdmin;
    @ViewInject(R.id.txt_showadb)
    private TextView adbshowfor;
    @ViewInject(R.id.cl_control)
    private ConstraintLayout clcontrol;
    /**
     * Built once in initView with a single button and a no-op listener; clcontrolOnClick only
     * retitles and shows it.
     */
    private CustomDialog settingDialog;

    private CustomDialog warningDialog;

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Event(value = R.id.cl_control)
    private void clcontrolOnClick(ConstraintLayout clcontrol) {

        // ADB_ENABLED is read with a default of 0, so a device without the setting counts as ADB
        // off.
        int adb = Settings.Secure.getInt(getViewContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        boolean isAdbOpen = adb > 0;
        // The tap does something only when ADB is off: it shows the prompt dialog and then opens
        // the developer options screen. With ADB on, the tap is ignored.
        if (settingDialog != null) {
            if (!isAdbOpen) {
                settingDialog.setTitle(getViewContext().getResources().getString(R.string.dialog_detail_open));
                settingDialog.showCustomDialog();

                /**开发者选项界面*/
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                getViewContext().startActivity(intent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    @Event(value = R.id.cl_clock)
    private void clClock(ConstraintLayout clcarUpdate) {
        // Mode 2 is the user-triggered check. 0 shows the car-side dot (263), 1 shows the "already
        // current" dialog (262), and 2 hides the dot and shows the not-Wi-Fi toast (273). Any
        // other result is ignored. The car last linked, also from this open page, has told its
        // factory and type.
        factoryName = (String) SharedPreferencesUtils.getParam(getViewContext(), "key_save_factory_name", "");
        carType = (String) SharedPreferencesUtils.getParam(getViewContext(), "key_save_car_type", "");
        MainActivity.checkLinkAppUpdate(getViewContext(), factoryName,carType,2, new CheckLinkAppResultCallBack() {
            @Override
            public void checkLinkAppResult(int isUpGrade) {
                switch (isUpGrade) {
                    case 0:
                        Message message = new Message();
                        message.what = 263;
                        handler.sendMessage(message);
                        break;
                    case 1:
                        Message message1 = new Message();
                        message1.what = 262;
                        handler.sendMessage(message1);
                        break;
                    case 2:
                        Message message2 = new Message();
                        message2.what = 273;
                        handler.sendMessage(message2);
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Event(value = R.id.check_appversion)
    private void checkAppVersion(ConstraintLayout clcarVersion) {
        // The user-triggered app check: 0 opens the update dialog (259), 1 the "already current"
        // dialog (260), and any other result the not-Wi-Fi toast (261).
        UpdateUtils.getInstance(getViewContext()).checkNewVersion(UpdateUtils.getVersionName(getViewContext()), new UpGradeCallBack() {
            @Override
            public void isNeedUpGrade(int isUpGrade, UpGradeBean upGradeBean) {
                // upgradeBean is stored before message 259 is sent, because the handler builds the
                // upgrade dialog from that field. A result of 0 with a null bean falls through to
                // 261.
                if (isUpGrade == 0 && upGradeBean != null) {
                    upgradeBean = upGradeBean;
                    handler.sendEmptyMessage(259);
                } else {
                    handler.sendEmptyMessage(isUpGrade == 1 ? 260 : 261);
                }
            }
        });
    }

    @Event(value = R.id.cl_version_linkapp)
    private void checkLinkAppClock(ConstraintLayout clcarUpdate) {
    }

    @Event(R.id.cl_permission)
    private void clickPermission(ConstraintLayout cl) {
        // API 23 is the first level with the overlay permission screen; older devices get the
        // app's details page instead.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            openOverlayPermission(mContext);
        } else {
            openAppDetailSettings(mContext);
        }
    }

    @Event(R.id.cl_wifi)
    private void clickWifi(ConstraintLayout cl) {
        // With MyApplication.isFirstLaunch false, the row saves WUGAN_LINK as false and posts a
        // ShowLinkBean event. With it true, the response depends on LinkConfig's link mode, and
        // modes other than 0 and 1 do nothing.
        if (!MyApplication.isFirstLaunch) {
            SharedPreferencesUtils.setParam(mContext, "WUGAN_LINK", false);
            EventBus.getDefault().post(new ShowLinkBean());
        } else {
            // Mode 0 shows a one-button notice whose listener does nothing; mode 1 asks to
            // disconnect the current device.
            final CustomDialog customDialog = new CustomDialog(getViewContext());
            if (LinkConfig.getInstance().getLinkMode() == 0) {
                customDialog.showSingleButton();
                customDialog.setTitle(getViewContext().getResources().getString(R.string.setting_usb_toast));
                customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                customDialog.showCustomDialog();

            } else if (LinkConfig.getInstance().getLinkMode() == 1) {
                // The current link is stored as JSON under LINK_HISTORY_CURRENT. When that entry
                // is empty, the title uses the literal "xxx"; otherwise the saved device's MAC is
                // placed between the two disconnect strings.
                SearchDevice mSearchDeviceBean = null;
                Gson gson = new Gson();
                String mobilegateWayInfo = (String) SharedPreferencesUtils.getParam(mContext, "LINK_HISTORY_CURRENT", "");
                if (!StringUtils.isEmpty(mobilegateWayInfo)) {
                    mSearchDeviceBean = gson.fromJson(mobilegateWayInfo, SearchDevice.class);
                }
                String deviceName = "xxx";
                if (mSearchDeviceBean != null) {
                    deviceName = mSearchDeviceBean.getMac();
                }
                customDialog.setTitle(getViewContext().getResources().getString(R.string.disconnect_one) + deviceName + getViewContext().getResources().getString(R.string.disconnect_two));
                customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming schedules stopLinkAndCapture 200 ms later on the page's
                        // Handler; with no handler, nothing is stopped.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //断开连接
                                    WifiInterconnectionManager.getInstance(getViewContext().getApplicationContext()).stopLinkAndCapture();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                customDialog.showCustomDialog();
            }
        }
    }

    @Event(R.id.cl_direct)
    private void clickWifiDirect(ConstraintLayout cl) {
        // Mirrors clickWifi, but saves WUGAN_LINK as true and starts Wi-Fi discovery before
        // posting ShowLinkBean. The isFirstLaunch-true branch is the same link-mode dialog flow.
        if (!MyApplication.isFirstLaunch) {
            SharedPreferencesUtils.setParam(mContext, "WUGAN_LINK", true);
            WifiInterconnectionManager.getInstance(getViewContext().getApplicationContext()).startWifiDiscovery();
            EventBus.getDefault().post(new ShowLinkBean());
        } else {
            final CustomDialog customDialog = new CustomDialog(getViewContext());
            if (LinkConfig.getInstance().getLinkMode() == 0) {
                customDialog.showSingleButton();
                customDialog.setTitle(getViewContext().getResources().getString(R.string.setting_usb_toast));
                customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                customDialog.showCustomDialog();

            } else if (LinkConfig.getInstance().getLinkMode() == 1) {
                SearchDevice mSearchDeviceBean = null;
                Gson gson = new Gson();
                String mobilegateWayInfo = (String) SharedPreferencesUtils.getParam(mContext, "LINK_HISTORY_CURRENT", "");
                if (!StringUtils.isEmpty(mobilegateWayInfo)) {
                    mSearchDeviceBean = gson.fromJson(mobilegateWayInfo, SearchDevice.class);
                }
                String deviceName = "xxx";
                if (mSearchDeviceBean != null) {
                    deviceName = mSearchDeviceBean.getMac();
                }
                customDialog.setTitle(getViewContext().getResources().getString(R.string.disconnect_one) + deviceName + getViewContext().getResources().getString(R.string.disconnect_two));
                customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onConfirm() {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //断开连接
                                    WifiInterconnectionManager.getInstance(getViewContext().getApplicationContext()).stopLinkAndCapture();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                customDialog.showCustomDialog();
            }
        }
    }

    /**
     * Every constructor calls initView after super, so each entry point inflates the layout,
     * injects views and starts both update checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public SettingView(Context context) {
        super(context);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public SettingView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public SettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Event(value = R.id.cl_help)
    private void clickHelp(ConstraintLayout cl) {
        // Opens the usage help page through the base class's addViewToPage, passing a fresh
        // UseHelpView each time.
        addViewToPage(6, new UseHelpView(getViewContext()), true);
    }

    /**
     * One-button notice used by messages 260 and 262; its confirm dismisses it and cancel does
     * nothing.
     */
    private void showCurrentVersionDialog(Context context) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.showSingleButton();
        customDialog.setTitle(context.getResources().getString(R.string.textcurrentdialog));
        customDialog.setConfirmText(context.getResources().getString(R.string.btnsure));
        customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
                customDialog.dismissDialog();
            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.showCustomDialog();
    }

    /**
     * Shows the new version and package size. Confirm dismisses the dialog and downloads from the
     * bean's URL with its check value, while cancel only dismisses. The bean must be non-null,
     * which the null check before message 259 ensures.
     */
    private void showUpgradeDialog(Context context, UpGradeBean bean) {
        CustomDialog customDialog = new CustomDialog(context);
        // getSize must parse as a float byte count, or Float.parseFloat throws. It is shown in
        // megabytes with two decimals, so "10485760" becomes 10.00M.
        customDialog.setTitle(context.getResources().getString(R.string.textupdate01) + bean.getVersion() + context.getResources().getString(R.string.textupdate02) + "\n" +
                context.getResources().getString(R.string.textupdate03) + String.format("%1.2f", Float.parseFloat(bean.getSize()) / 1024 / 1024) + "M");
        customDialog.setCancelText(context.getResources().getString(R.string.btnnoupdate));
        customDialog.setConfirmText(context.getResources().getString(R.string.btnupdate));
        customDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {

                customDialog.dismissDialog();
                /**
                 * 下载
                 */
                UpdateUtils.onlyDownLoadFile(bean.getUrl(), bean.getApk_check(), context);
            }

            @Override
            public void onCancel() {
                customDialog.dismissDialog();
            }
        });
        customDialog.showCustomDialog();
    }

    /**
     * Shifts the tap window: the array keeps the last MAX_TAPS uptime stamps, oldest first, with
     * the newest in the last slot. Taps at 50000, 50400, 50800, 51200, 51600 and 52000 leave 50000
     * at the front. Since 50000 >= 52000 - 2200 = 49800, message 272 opens the upload screen. Had
     * the sixth tap come at 52300, then 50000 < 50100 and nothing fires.
     */
    private void handleVersionTap(int maxTaps, long windowMs) {
        System.arraycopy(versionTapTimes, 1, versionTapTimes, 0, versionTapTimes.length - 1);
        versionTapTimes[versionTapTimes.length - 1] = SystemClock.uptimeMillis();
        long start = versionTapTimes[0];
        long end = SystemClock.uptimeMillis();
        if (start >= (end - TAP_WINDOW_MS)) {
            // Zeroing the array means the next trigger needs six fresh taps, because zero stamps
            // fail the test whenever uptime exceeds the window.
            versionTapTimes = new long[MAX_TAPS];

            Message message = new Message();
            message.what = 272;
            handler.sendMessage(message);
        }
    }

    /**
     * Opens this app's system details page through a package: URI. Any exception from
     * startActivity, such as no matching activity, is swallowed.
     */
    private static void openAppDetailSettings(Context context) {
        try {
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            localIntent.setData(uri);
            context.startActivity(localIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Needs both the presenter and the injected versionName, so it can only run after setPresenter
     * and initViewInject.
     */
    private void refreshVersionText() {
        String text = presenter.getVersionText();
        versionName.setText(text);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initView(Context context) {
        // Order matters here. The layout must be inflated before injection can find the views, the
        // presenter must be set before refreshVersionText, and the handler must exist before the
        // two checks below post results.
        inflate(context, R.layout.layout_setting, this);
        // The new instance is kept through setPresenter, not through the value of this expression.
        new SettingPresenter(this);
        // Fills the @ViewInject fields and wires the @Event methods as click listeners; any widget
        // access below depends on it.
        MyXUtils.initViewInject(this);

        refreshVersionText();
        adjustItemHeights();
        factoryName = (String) SharedPreferencesUtils.getParam(getViewContext(), "key_save_factory_name","");
        carType = (String) SharedPreferencesUtils.getParam(getViewContext(), "key_save_car_type","");

        settingDialog = new CustomDialog(getViewContext());
        settingDialog.showSingleButton();
        settingDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {

            }
        });
        warningDialog = new CustomDialog(getViewContext());
        warningDialog.showSingleButton();
        warningDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {

            }
        });

        // Same ADB test as viewResume: the switch accepts taps only while ADB is on.
        int adb = Settings.Secure.getInt(getViewContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        boolean isAdbOpen = adb > 0;

        if (isAdbOpen) {
            switchAdmin.setClickable(true);
        } else {
            switchAdmin.setClickable(false);
        }

        // One Handler, bound to the looper of the thread running initView, applies every result
        // from the update checks and tap gestures; each result arrives as a message code.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 有新版本
                    case 257:
                        versionUpdate.setVisibility(VISIBLE);
                        break;
                    // 无新版本
                    case 258:
                        versionUpdate.setVisibility(GONE);
                        break;
                    // The user-requested check found a newer app: shows the dot and the upgrade
                    // dialog built from upgradeBean.
                    case 259:
                        versionUpdate.setVisibility(VISIBLE);
                        showUpgradeDialog(getViewContext(), upgradeBean);
                        break;
                    // The user-requested check found the app current.
                    case 260:
                        versionUpdate.setVisibility(GONE);
                        showCurrentVersionDialog(getViewContext());
                        break;
                    // Any other user-requested app result is shown as the not-Wi-Fi toast.
                    case 261:
                        versionUpdate.setVisibility(GONE);
                        showToastShort(getViewContext().getResources().getString(R.string.currentnotwifi));
                        break;
                    // 连续点击后打开上传界面
                    case 272:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getViewContext(), UploadActivity.class);
                                getViewContext().startActivity(intent);
                            }
                        }).start();
                        break;
                    // The car-side user check reported current: hides the car dot and shows the
                    // same current-version dialog as 260.
                    case 262:
                        carUpdate.setVisibility(GONE);
                        showCurrentVersionDialog(getViewContext());
                        break;
                    // 车机端有更新
                    case 263:
                        carUpdate.setVisibility(VISIBLE);
                        break;
                    // The startup car check returned 1 or 2: hides the car dot without any dialog.
                    case 264:
                        carUpdate.setVisibility(GONE);
                        break;
                    // The car-side user check returned 2: hides the car dot and shows the
                    // not-Wi-Fi toast.
                    case 273:
                        carUpdate.setVisibility(View.GONE);
                        showToastShort(getViewContext().getResources().getString(R.string.currentnotwifi));
                        break;
                    // 切换服务器
                    case 265:
                        // Flips the saved server choice and mirrors it into
                        // AppConstants.linkCount. A stored 0 becomes 1, while 1 or any other value
                        // becomes 0, each with its own toast. The choice lives in shared
                        // preferences, so it persists across launches.
                        int count = (int) SharedPreferencesUtils.getParam(getViewContext(), "key_save_change_server", 0);
                        AppConstants.linkCount = count;
                        if (AppConstants.linkCount == 0) {
                            AppConstants.linkCount = 1;
                            SharedPreferencesUtils.setParam(getViewContext(), "key_save_change_server", 1);
                            showToastShort("切换到测试服!");
                        } else {
                            AppConstants.linkCount = 0;
                            SharedPreferencesUtils.setParam(getViewContext(), "key_save_change_server", 0);
                            showToastShort("切换到正式服!");
                        }

                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        // The startup app check only toggles the red dot through 257 or 258; it stores upgradeBean
        // but opens no dialog.
        UpdateUtils.getInstance(getViewContext()).checkNewVersion(UpdateUtils.getVersionName(getViewContext()), new UpGradeCallBack() {
            @Override
            public void isNeedUpGrade(int isUpGrade, UpGradeBean upGradeBean) {
                Log.e("testdev", "isUpGrade:" + isUpGrade);
                if (isUpGrade == 0 && upGradeBean != null) {
                    //显示版本更新
                    Message msg = new Message();
                    msg.what = 257;
                    upgradeBean = upGradeBean;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 258;
                    handler.sendMessage(msg);
                }
            }
        });
        // The startup car check uses mode 1 and only shows or hides the car dot. A result of 0
        // gives 263, while 1 and 2 both give 264, unlike the mode 2 check in clClock.
        MainActivity.checkLinkAppUpdate(getViewContext(), factoryName,carType,1, new CheckLinkAppResultCallBack() {
            @Override
            public void checkLinkAppResult(int isUpGrade) {
                switch (isUpGrade) {
                    case 0:
                        Message message = new Message();
                        message.what = 263;
                        handler.sendMessage(message);
                        break;
                    case 1:
                    case 2:
                        Message message1 = new Message();
                        message1.what = 264;
                        handler.sendMessage(message1);
                        break;
                    default:
                        break;
                }

            }
        });


    }

    /**
     * Refreshes the ADB state each time the page resumes.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void viewResume(){
        super.viewResume();
        // The listener is removed first so the setChecked(false) below does not reach
        // onCheckedChanged, and it is restored at the end.
        switchAdmin.setOnCheckedChangeListener(null);
        int adb = Settings.Secure.getInt(getViewContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        boolean isAdbOpen = adb > 0;
        if (isAdbOpen) {
            adbshowfor.setText(getViewContext().getResources().getString(R.string.showadb));
            switchAdmin.setClickable(true);
        } else {
            adbshowfor.setText(getViewContext().getResources().getString(R.string.showadbclose));
            switchAdmin.setClickable(false);
            // With ADB off, the switch is forced unchecked and made unclickable, and the label
            // shows the closed text.
            switchAdmin.setChecked(false);
        }
        switchAdmin.setOnCheckedChangeListener(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the overlay screen start from a context that is not an Activity.
     * Unlike openAppDetailSettings, exceptions from startActivity propagate to the caller.
     */
    public void openOverlayPermission(Context mContext) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // Only logs the new checked state; toggling the switch changes nothing else.
        Log.e("testchecked", "switch_control.setOnCheckedChangeListener onCheckedChanged b:" + b + ",MyApplication.islink:" );
    }


    /**
     * Instance initializers run after super(...) and before each constructor calls initView, so
     * this null is replaced there. Messages can be sent only after that point.
     */
    private Handler handler = null;
    private UpGradeBean upgradeBean = null;
    /**
     * Uptime stamps of the last MAX_TAPS taps on the version text, oldest first; all zeros means
     * no counted taps yet.
     */
    long[] versionTapTimes = new long[MAX_TAPS];

    @Event(value = R.id.tv_version)
    private void tvVersionClick(View tv) {
        handleVersionTap(MAX_TAPS, TAP_WINDOW_MS);
    }

    /**
     * Separate stamps for the version label, so taps on the text and on the label never count
     * toward each other's gesture.
     */
    long[] serverTapTimes = new long[MAX_TAPS];

    @Event(value = R.id.tv_version_label)
    private void clVersionClock(TextView tv) {
        handleServerTap(MAX_TAPS, TAP_WINDOW_MS);
    }

    /**
     * 动态调整设置界面各选项的高度
     */
    private void adjustItemHeights() {
        // 获取屏幕高度
        int screenHeight = (int) DensityUtil.getScreenHeight();
        // 统一的itemHeight为屏幕高度的15%
        int itemHeight = (int) (screenHeight * 0.15F);
        
        // 调整各个ConstraintLayout的高度
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) clcarVersion.getLayoutParams();
        // Every row gets 15% of the screen height, so a screen height of 1920 gives 288. Each cast
        // assumes the row's layout params are LinearLayout params; otherwise a ClassCastException
        // is thrown.
        params1.height = itemHeight;
        clcarVersion.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) clcarUpdate.getLayoutParams();
        params2.height = itemHeight;
        clcarUpdate.setLayoutParams(params2);
        
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) clhelp.getLayoutParams();
        params3.height = itemHeight;
        clhelp.setLayoutParams(params3);
        
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) clversion.getLayoutParams();
        params4.height = itemHeight;
        clversion.setLayoutParams(params4);
        
        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) clopenPermission.getLayoutParams();
        params5.height = itemHeight;
        clopenPermission.setLayoutParams(params5);
        
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) clversionTesting.getLayoutParams();
        params6.height = itemHeight;
        clversionTesting.setLayoutParams(params6);
        
        LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) clcheckVersion.getLayoutParams();
        params7.height = itemHeight;
        clcheckVersion.setLayoutParams(params7);
    }

    /**
     * Same sliding-window count as handleVersionTap, applied to serverTapTimes; a hit sends 265 to
     * flip the server instead of opening the upload screen.
     */
    public void handleServerTap(int maxTaps, long windowMs) {
        System.arraycopy(serverTapTimes, 1, serverTapTimes, 0, serverTapTimes.length - 1);
        serverTapTimes[serverTapTimes.length - 1] = SystemClock.uptimeMillis();
        long start = serverTapTimes[0];
        long end = SystemClock.uptimeMillis();
        if (start >= (end - TAP_WINDOW_MS)) {
            serverTapTimes = new long[MAX_TAPS];
            Message message = new Message();
            message.what = 265;
            handler.sendMessage(message);
        }
    }
}
