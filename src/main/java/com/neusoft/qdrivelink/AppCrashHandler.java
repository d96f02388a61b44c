package com.neusoft.qdrivelink;

import cn.dr.lib.app.DRCrashHandler;

import java.io.File;

import org.apache.log4j.w_2;

/**
 * 定制异常捕获类
 */
public class AppCrashHandler extends DRCrashHandler {
    private static final w_2 logger = w_2.c0(AppCrashHandler.class);

    @Override
    public void h() {
        logger.h0("MyCrashHandler: initParams()");
        n("Sorry! DriveAuto will exit after 3 seconds because of an unknow Exception! ");
        // Passes the crash file path from AppConstants, which resolves under external storage to
        // AppDR/Crash/AppDR_Crash.txt.
        m(AppConstants.CRASH_FILE);
    }

    @Override
    public void l(File logFile, File crashFile) {
        logger.K("logFile: " + logFile + "; crashFile: " + crashFile);
    }
}
