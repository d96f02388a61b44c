/*
 * Runs on the UI thread to close the upload popup and restart logcat capture, and on result 0 it
 * also unchecks both switches.
 */
package com.neusoft.qdrivelink.upload;

import com.neu.ssp.mirror.screencap.utils.LogcatHelper;

class DismissRunnable implements Runnable {
    final DismissTask task;

    @Override
    public void run() {
        if (task.activity.progressPopup != null) {
            task.activity.progressPopup.dismissPopup();
            LogcatHelper.getInstance(task.activity).start();
            // Unchecking fires UploadActivity's listeners, which store 0 for both switches and
            // turn logging and H.264 saving off.
            if (task.resultCode == 0) {
                task.activity.logCheckBox.setChecked(false);
                task.activity.h264CheckBox.setChecked(false);
            }
        }
    }

    DismissRunnable(DismissTask task) {
        this.task = task;
    }
}
