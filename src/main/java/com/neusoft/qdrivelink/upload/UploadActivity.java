/*
 * Lets the user toggle two persisted switches and upload collected data. Each switch writes 0 or 1
 * to SharedPreferences and updates the in-memory logging flags or LinkConfig.saveH264Data. The
 * upload button stops logcat capture, shows a popup, then zips and posts the save264 folder on a
 * worker thread. Results come back through runOnUiThread to showUploadResult, which updates the
 * popup text and schedules a DismissTask two seconds later. That task closes the popup, restarts
 * logcat and, on success, clears both switches.
 */
package com.neusoft.qdrivelink.upload;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.neu.ssp.mirror.screencap.utils.LogUtil2;
import com.neu.ssp.mirror.screencap.utils.LogcatHelper;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.ZipHelper;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;
import com.neusoft.qdrivezeusbase.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen with two persisted switches, log output and H.264 saving, and a button that zips the
 * saved data under LinkConfig.saveFilePath and uploads it.
 */
public class UploadActivity extends Activity implements View.OnClickListener {
    /**
     * These two fields and progressPopup are package-private because DismissRunnable reads them
     * directly.
     */
    CheckBox logCheckBox;
    CheckBox h264CheckBox;
    private Button uploadButton;
    /**
     * Created lazily by showUploadingDialog and reused for every later upload, so it is null only
     * before the first click.
     */
    UploadProgressPopup progressPopup;
    private ConstraintLayout rootLayout;

    /**
     * At most one pending dismissal exists, because scheduleDismiss cancels the previous timer and
     * task before creating new ones.
     */
    private Timer timer;
    private TimerTask dismissTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        initViews();
    }

    private void initViews() {
        logCheckBox = findViewById(R.id.checkBox_log);
        h264CheckBox = findViewById(R.id.checkBox_h264);
        uploadButton = findViewById(R.id.btn_upload);
        // The popup is shown anchored to this root layout.
        rootLayout = findViewById(R.id.upload_activity);
        uploadButton.setOnClickListener(this);

        // A stored 1 means on and 0 means off, and a missing key defaults to 0, so both switches
        // start unchecked on first launch.
        if ((int) SharedPreferencesUtils.getParam(this, "key_save_log_switch_inter", 0) == 0) {
            logCheckBox.setChecked(false);
        } else {
            logCheckBox.setChecked(true);
        }

        if ((int) SharedPreferencesUtils.getParam(this, "key_save_h264_data_inter", 0) == 0) {
            h264CheckBox.setChecked(false);
        } else {
            h264CheckBox.setChecked(true);
        }

        // The listeners are attached only after the restored state is set, so restoring does not
        // rewrite preferences, toggle logging or show a toast.
        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches all three logging utilities together and persists the choice so the
                // checkbox is restored in the next onCreate.
                if (isChecked) {
                    SharedPreferencesUtils.setParam(UploadActivity.this, "key_save_log_switch_inter", 1);
                    LogUtils.enableLog(true);
                    LogUtil2.enableLog(true);
                    LogUtils2.enableLog(true);
                    Toast.makeText(UploadActivity.this, "log开关 已打开", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferencesUtils.setParam(UploadActivity.this, "key_save_log_switch_inter", 0);
                    LogUtils.enableLog(false);
                    LogUtil2.enableLog(false);
                    LogUtils2.enableLog(false);
                    Toast.makeText(UploadActivity.this, "log开关 已关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });

        h264CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtils.setParam(UploadActivity.this, "key_save_h264_data_inter", 1);
                    // Sets the static flag for the running process, while the preference only
                    // restores the checkbox state on the next onCreate.
                    LinkConfig.saveH264Data = true;
                    Toast.makeText(UploadActivity.this, "开启保存h264数据", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferencesUtils.setParam(UploadActivity.this, "key_save_h264_data_inter", 0);
                    LinkConfig.saveH264Data = false;
                    Toast.makeText(UploadActivity.this, "关闭保存h264数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload) {
            // Logcat capture is paused before zipping and restarted by DismissRunnable once the
            // popup closes.
            LogcatHelper.getInstance(UploadActivity.this).stop();
            //开始弹窗
            showUploadingDialog();
            // Zipping and the network request run off the UI thread, and every popup update below
            // goes back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //压缩文件
                    // Archives saveDir/save264 into saveDir, and 0 means success. The upload below
                    // expects the archive at saveDir/save264.zip, so the two paths must change
                    // together.
                    int zipResult = 0;
                    try {
                        new ZipHelper(LinkConfig.saveFilePath, "", true).zip(new File(LinkConfig.saveFilePath + File.separator + "save264"));
                    } catch (RuntimeException e) {
                        zipResult = 1;
                    }
                    if (zipResult == 0) {
                        //开始上传
                        HashMap<String, String> fileParams = new HashMap<>();
                        fileParams.put("version", "1.4.0");
                        fileParams.put("vin", "1233445566sdfsdf");
                        fileParams.put("projectName", "sampleproject3");
                        String url = "https://upload.example/apk-vin/log/logFileUpload.do";
                        // Posts the archive with three form fields, and both callbacks hop to the
                        // UI thread before touching the popup.
                        OkHttpUtils.postRequestWithParamsAndFile(url, null, fileParams,
                                LinkConfig.saveFilePath + File.separator + "save264.zip", new OkHttpCallBackInter() {
                                    @Override
                                    public void requestFail(int error) {
                                        Log.e("wwwww", "requestFail");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // resultCode 1 leaves both switches as they are when
                                                // the popup closes.
                                                showUploadResult("Upload log fail", 1);
                                            }
                                        });
                                    }

                                    @Override
                                    public void requestSuccess(HashMap hashMap) {
                                        Log.e("wwwww", "requestSuccess");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // resultCode 0 makes DismissRunnable uncheck both
                                                // switches two seconds later.
                                                showUploadResult("Upload log success", 0);
                                                // Removes only the file named by
                                                // LinkConfig.h264FileName inside save264, plus the
                                                // archive built for this upload.
                                                LogcatHelper.deleteFile(LinkConfig.saveFilePath + File.separator +
                                                        "save264" + File.separator + LinkConfig.h264FileName);
                                                LogcatHelper.deleteFile(LinkConfig.saveFilePath + File.separator +
                                                        "save264.zip");
                                            }
                                        });
                                    }
                                });
                    } else {
                        //压缩失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUploadResult("Upload log fail", 1);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Does nothing if the popup was never created, and otherwise shows the text and schedules the
     * popup to close.
     */
    public void showUploadResult(String text, int resultCode) {
        if (progressPopup != null) {
            progressPopup.setLoadingText(text);
            scheduleDismiss(resultCode);
        }
    }

    /**
     * Each call resets the text to the in-progress message before showing the single reused popup.
     */
    public void showUploadingDialog() {
        if (progressPopup == null) {
            progressPopup = new UploadProgressPopup(this);
        }
        progressPopup.setLoadingText("Uploading log data");
        progressPopup.showAtLocation(rootLayout, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Example: a success result followed by a failure within two seconds cancels the first timer,
     * so only the failure dismissal runs, with resultCode 1, two seconds after the second call.
     */
    public void scheduleDismiss(int resultCode) {
        //如果已经存在 则关闭掉前一个计时器和任务
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (dismissTask != null) {
                dismissTask.cancel();
                dismissTask = null;
            }
        } catch (Exception e) {

        }

        // A new Timer and task are required because a cancelled Timer or TimerTask cannot be
        // scheduled again, and the 2000 ms delay keeps the result text visible before dismissal.
        timer = new Timer();
        dismissTask = new DismissTask(this, resultCode);
        try {
            timer.schedule(dismissTask, 2000L);
        } catch (Exception e) {

        }
    }
}
