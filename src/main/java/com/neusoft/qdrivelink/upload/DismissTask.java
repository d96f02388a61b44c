/*
 * Timer task that hands popup dismissal to the UI thread, because the Timer runs it on a
 * background thread.
 */
package com.neusoft.qdrivelink.upload;

import java.util.TimerTask;

class DismissTask extends TimerTask {
   final UploadActivity activity;
   final int resultCode;

   DismissTask(UploadActivity activity, int result) {
      super();
      this.activity = activity;
      this.resultCode = result;
   }

   public void run() {
      this.activity.runOnUiThread(new DismissRunnable(this));
   }
}
