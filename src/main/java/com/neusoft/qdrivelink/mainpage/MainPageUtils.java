package com.neusoft.qdrivelink.mainpage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.mainpage.inter.TimeRecordListener;

import java.util.Timer;
import java.util.TimerTask;

public class MainPageUtils {

    private static Timer sTimeUpdateTimer;

    /**
     * 根据图片查找索引
     */
    public static int indexOfView(ImageView imageView, ImageView[] menuIcons) {
        for (int i = 0; i < menuIcons.length; i++) {
            if (imageView == menuIcons[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置menu 透明度
     */
    public static void setMenuAlpha(Context mContext, ConstraintLayout clMenuLayout, ImageView[] menuIcons, int index) {
        for (int i = 0; i < menuIcons.length; i++) {
            if (index == i) {
                menuIcons[i].setAlpha(1.0f);
            } else {
                menuIcons[i].setAlpha(0.7f);
            }
        }
    }

    /**
     * 更新界面时间和日期显示
     */
    public static void startTimeUpdates(TimeRecordListener timeRecordListener) {
        // Runs on the Timer's own thread, so the listener must switch to the UI thread itself. The
        // first tick comes on the next second boundary: at x.250 s that is 750 ms later, then every
        // 1000 ms. A new call replaces the timer started by the previous one.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One timestamp feeds both strings, so time and date agree even across midnight.
                long mTime = System.currentTimeMillis();
                CharSequence timeString = DateFormat.format("HH:mm", mTime);
                CharSequence dateString = DateFormat.format("yyyy-MM-dd", mTime);
                timeRecordListener.updateTimeAndDate(timeString, dateString);
            }
        }, 1000 - (System.currentTimeMillis() % 1000), 1000);
        synchronized (MainPageUtils.class) {
            if (sTimeUpdateTimer != null) {
                sTimeUpdateTimer.cancel();
            }
            sTimeUpdateTimer = timer;
        }
    }

    /**
     * 判断给定包名的程序是否已经安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any package the package manager cannot find counts as not installed.
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
