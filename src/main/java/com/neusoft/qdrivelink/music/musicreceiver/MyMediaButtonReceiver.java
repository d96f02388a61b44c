/*
 * Forwards media-button broadcasts to the shared player binder in MusicUtils, acting only on
 * key-up events. If the saved car type appears in AppConstants.MODELS_G836_ONLY, every broadcast
 * is ignored. Next and previous also reset MusicPlayView.lastProgress, and each binder call is
 * skipped while the binder is null.
 */
package com.neusoft.qdrivelink.music.musicreceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.onlinemusic.MusicPlayView;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;

public class MyMediaButtonReceiver extends MediaButtonReceiver {
    private static final String TAG = "mymediabuttonreceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "KEYCODE_MEDIA_PLAY:" + toString());
        // The car type is read with an empty-string default, so a missing value matches no listed
        // model and handling continues.
        String carType = (String) SharedPreferencesUtils.getParam(MyApplication.getInstance(), "key_save_car_type", "");
        Log.e(TAG, "KEYCODE_MEDIA_PLAY:" + toString() + ",carType:" + carType);
        // A match with any listed model returns at once, so the button event is ignored on those
        // cars.
        for(String car_type:AppConstants.MODELS_G836_ONLY){
            if(car_type.equals(carType)){
                return;
            }
        }
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            //判断action是否是up
            KeyEvent key_Event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the release half of a press is acted on; the down event returns here, so one
            // physical press sends one command rather than two.
            if (key_Event.getAction() != KeyEvent.ACTION_UP) {
                Log.e(TAG, "action not up");
                return;
            }
            //获取事件的Keycode值
            int keyCode = keyEvent.getKeyCode();
            Log.e(TAG, "keycode :" + keyCode);
            //根据KeyCode值判断本次多媒体按键事件类型,进行下一步处理
            if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
                Log.e(TAG, "KEYCODE_MEDIA_PLAY1 KEYCODE_MEDIA_PAUSE");

                if(null!=MusicUtils.playerBinder){
                    MusicUtils.playerBinder.pausePlayback();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {//126
                Log.e(TAG, "KEYCODE_MEDIA_PLAY2 KEYCODE_MEDIA_PLAY");
                if(null!=MusicUtils.playerBinder) {
                    MusicUtils.playerBinder.resumePlayback();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                Log.e(TAG, "KEYCODE_MEDIA_PLAY3 KEYCODE_MEDIA_STOP");
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {//87
                Log.e(TAG, "KEYCODE_MEDIA_PLAY4 KEYCODE_MEDIA_NEXT");
                // Zeroing lastProgress lets the play view's progress updates move the bar back
                // toward the new track's start instead of staying at the old, larger value.
                MusicPlayView.lastProgress = 0;
                if (null != MusicUtils.playerBinder) {
                    MusicUtils.playerBinder.nextTrack();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {//88
                Log.e(TAG, "KEYCODE_MEDIA_PLAY5 KEYCODE_MEDIA_PREVIOUS");
                MusicPlayView.lastProgress = 0;
                if (null != MusicUtils.playerBinder) {
                    MusicUtils.playerBinder.previousTrack();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                Log.e(TAG, "KEYCODE_MEDIA_PLAY6 KEYCODE_MEDIA_PLAY_PAUSE");
                if (null != MusicUtils.playerBinder) {
                    // Status 0 is treated as playing, so the toggle pauses; any other status
                    // resumes.
                    if (MusicUtils.musicService.getPlayStatus() == 0) {
                        MusicUtils.playerBinder.pausePlayback();
                    } else {
                        MusicUtils.playerBinder.resumePlayback();
                    }
                }
            }
        }

    }
}
