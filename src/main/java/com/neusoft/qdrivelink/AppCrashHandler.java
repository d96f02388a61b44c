/*
 * Fills in the inherited crash handler's settings, a tip message and the crash file path, and logs
 * the pair of files it is handed.
 */
package com.neusoft.qdrivelink;

import cn.dr.lib.app.DRCrashHandler;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 定制异常捕获类
 */
public class AppCrashHandler extends DRCrashHandler {
    private static final Logger logger = Logger.getLogger(AppCrashHandler.class);

    @Override
    public void initParams() {
        logger.info("MyCrashHandler: initParams()");
        setCrashTip("Sorry! DriveAuto will exit after 3 seconds because of an unknow Exception! ");
        // Uses AppConstants.CRASH_FILE, which lies in the Crash directory under ROOT_DIR.
        setCrashFilePath(AppConstants.CRASH_FILE);
    }

    @Override
    public void onCrashFiles(File logFile, File crashFile) {
        logger.debug("logFile: " + logFile + "; crashFile: " + crashFile);
    }
}
