/*
 * Wraps an Android MediaPlayer for audio playback and reports its events to one PlayerCallback.
 * Loading a URL or Uri resets the player and prepares it asynchronously. onPrepared then starts
 * playback, restores any saved position and starts a one-second scheduled task that posts
 * position, duration and a formatted time to the main thread through ProgressHandler. A volatile
 * PlayState field is moved by the public controls and by the player callbacks, and it decides
 * which calls take effect. release and the progress task synchronize on this object, and
 * onCompletion and release shut the scheduler down.
 */
package com.neusoft.qdrivelink.music.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayerImpl implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener
        , MusicPlayer {
    public static final String TAG = "QDMediaPlayer";

    /**
     * The what value that ProgressHandler handles and seekToProgress clears; the literal 0 used in
     * those places is this same value.
     */
    private static final int MSG_PROGRESS = 0;
    private Context context;
    private PlayerCallback callback;
    public MediaPlayer mediaPlayer;

    /**
     * Read on the scheduler thread by progressTask and written from the player callbacks and
     * controls, so it is volatile.
     */
    private volatile PlayState state = PlayState.IDLE;
    /**
     * Holds the last buffering percentage from the listener, but progressTask overwrites it with
     * the played percentage on each tick.
     */
    private volatile int bufferPercent;
    /**
     * While true, progressTask skips its work; cancelTimer sets it and resume clears it.
     */
    private volatile boolean timerCancelled;
    /**
     * One-thread scheduler running progressTask; it is replaced on each prepare and shut down on
     * completion or release.
     */
    private ScheduledExecutorService progressExecutor;
    /**
     * Created lazily on the main looper by the first progressTask tick, and null until then.
     */
    private volatile ProgressHandler progressHandler;

    /**
     * Registers this object for prepared, error and completion events, so those callbacks drive
     * the state field.
     */
    public MediaPlayerImpl(Context context) {
        this.context = context;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Takes whole seconds and returns mm:ss under an hour and hh:mm:ss from an hour on. Example:
     * 125 gives 02:05, and 3725 gives 62 minutes, so hour becomes 1, min 2 and sec 5, which is
     * 01:02:05. Anything from 100 hours on returns 99:59:59.
     */
    public static String formatTime(int value) {
        if (value <= 0) {
            return "00:00";
        } else {
            String result = "";
            int hour = 0;
            hour = value / 60;
            int min;
            if (hour < 60) {
                min = hour;
                int rSec = value % 60;
                result = padTwo(min) + ":" + padTwo(rSec);
            } else {
                hour /= 60;
                if (hour > 99) {
                    return "99:59:59";
                }

                min = value / 60 % 60;
                int sec = value - hour * 3600 - min * 60;
                result = padTwo(hour) + ":" + padTwo(min) + ":" + padTwo(sec);
            }

            return result;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives 07; negatives and values of 10 or more are
     * printed as they are.
     */
    public static String padTwo(int num) {
        return num >= 0 && num < 10 ? "0" + Integer.toString(num) : "" + num;
    }

    /**
     * progress is a fraction of max. Example: 30 of 100 on a 200000 ms track seeks to 60000 ms.
     * Negative progress, or a max of 0, is ignored.
     */
    public void seekToProgress(int progress, final int max) {
        if (progress > -1 && max > 0) {
            int dur = max;
            if (mediaPlayer != null) {
                // scale progress (relative to max) to a position within the track
                dur = mediaPlayer.getDuration();
                // The long cast keeps dur * progress from overflowing int on long tracks before
                // the division by max.
                dur = (int) ((long) dur * progress / max);
                if (progressHandler != null) {
                    // Drops progress messages still queued, so a position from before the seek is
                    // not reported after it.
                    progressHandler.removeMessages(0);
                }

                mediaPlayer.seekTo(dur);
            }
        }
    }

    /**
     * Runs on the looper it is given, which is the main looper from progressTask, and passes each
     * MSG_PROGRESS position, duration and formatted time to callback.onSeekChanged.
     */
    class ProgressHandler extends Handler {
        public ProgressHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (callback != null) {
                    callback.onSeekChanged(msg.arg1, msg.arg2, msg.obj);
                }

            }
        }
    }

    /**
     * reset first so a new data source can be set whatever the player was doing. Preparation is
     * async, and onPrepared starts playback. An IOException is reported through onError and
     * onCompletion.
     */
    public void playUri(Uri uri) {
        Log.e(TAG, "playUrl videoUrl uri:");
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            // Stores each buffering percentage and forwards it to the callback together with the
            // current duration.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percentage) {
                    Log.e(TAG, "onBufferingUpdate percent:" + percentage);
                    bufferPercent = percentage;
                    if (callback != null) {
                        callback.onBufferingUpdate(percentage, mediaPlayer.getDuration());
                    }

                }
            });
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // onError sets ERROR first, so the onCompletion call that follows shuts the scheduler
            // down without reporting onPlayCompletion.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void release() {
        // Same lock as progressTask, so a tick cannot run while the player is being released and
        // set to null.
        synchronized (this) {
            if (mediaPlayer != null) {
                // stop is skipped in IDLE, where nothing has been started yet or playback has
                // already completed.
                if (state != PlayState.IDLE) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                state = PlayState.IDLE;
                mediaPlayer = null;
            }

            if (progressExecutor != null) {
                progressExecutor.shutdownNow();
                progressExecutor = null;
            }
        }
    }

    /**
     * Same flow as playUri but takes a string path or URL. Must not be called after release,
     * because mediaPlayer is then null.
     */
    @Override
    public void playUrl(String videoUrl) {
        Log.e(TAG, "playUrl videoUrl:" + videoUrl);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percentage) {
                    Log.e(TAG, "onBufferingUpdate percent:" + percentage);
                    bufferPercent = percentage;
                    if (callback != null) {
                        callback.onBufferingUpdate(percentage, mediaPlayer.getDuration());
                    }

                }
            });
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "mediaPlayer onCompletion");

        // The previous state decides whether completion is reported: the error path also ends here
        // and must not be reported as a normal finish.
        PlayState oldState = state;
        state = PlayState.IDLE;
        cancelTimer();

        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }

        if (oldState != PlayState.ERROR && callback != null) {
            Log.e(TAG, "mediaPlayer onCompletion 1");
            callback.onPlayCompletion();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = PlayState.ERROR;
        if (callback != null) {
            long currentPosition = mp.getCurrentPosition();
            callback.onError(what, currentPosition);
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which sees ERROR and skips onPlayCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Uses the player passed in, which shadows the field of the same name.
        mediaPlayer.start();
        Log.e(TAG, "mediaPlayer onPrepared");
        state = PlayState.START;

        if (callback != null) {
            long resumeMsec = callback.getSavedPosition();

            Log.e(TAG, "mediaPlayer onPrepared:" + resumeMsec);
            //如果现场恢复
            if (resumeMsec > 0) {
                // A saved position above 0 is sought to once and then reset to 0, so a later
                // prepare starts from the beginning.
                mediaPlayer.seekTo((int) resumeMsec);
                callback.setSavedPosition(0);
            }
            callback.onPrepared(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }

        // Any previous executor is shut down, so only one progress task runs.
        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
        }
        // Initial delay is 0, so the first tick runs at once and then every second after that.
        progressExecutor = Executors.newScheduledThreadPool(1);
        progressExecutor.scheduleAtFixedRate(progressTask, 0, 1, TimeUnit.SECONDS);

        // Clears any earlier cancelTimer, so the new task's ticks are not skipped.
        resume();
    }

    @Override
    public boolean pause() {
        // Only a playing player can pause; any other state returns false.
        if (mediaPlayer != null && state == PlayState.START) {
            mediaPlayer.pause();
            state = PlayState.PAUSE;
            return true;
        }
        return false;
    }

    @Override
    public boolean start() {
        if (mediaPlayer != null) {
            // A stopped or failed player must be prepared again before it can start.
            if (state != PlayState.IDLE && state != PlayState.STOP && state != PlayState.ERROR) {
                Log.e(TAG, "start ok");
                mediaPlayer.start();
                state = PlayState.START;
                return true;
            }
        } else {
            Log.e(TAG, "start mediaPlayer==null");
            return false;
        }
        Log.e(TAG, "start failed");
        return false;
    }

    @Override
    public void stop() {
        // Only a playing player is stopped; a paused one keeps its PAUSE state.
        if (mediaPlayer != null && state == PlayState.START) {
            mediaPlayer.stop();
            state = PlayState.STOP;
        }
    }

    /**
     * Reports IDLE after release, whatever state was last stored.
     */
    public PlayState getState() {
        if (mediaPlayer == null) {
            return PlayState.IDLE;
        }
        return state;
    }

    /**
     * Only clears the tick flag; playback itself is resumed by start.
     */
    public void resume() {
        timerCancelled = false;
    }


    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets STOP without touching the player, after which start returns false until a new URL or
     * Uri is prepared.
     */
    public void markStopped() {
        state = PlayState.STOP;
    }

    /**
     * Returns 0 after release.
     */
    public int getDuration() {
        return (int) (mediaPlayer != null ? mediaPlayer.getDuration() : 0);
    }

    /**
     * Returns -1 after release, unlike getDuration, which returns 0.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * The scheduler keeps running; only the work inside each tick is skipped.
     */
    public void cancelTimer() {
        timerCancelled = true;
    }

    // reports playback progress to the callback on the main thread, once a second
    Runnable progressTask = new Runnable() {
        public void run() {
            // Shares the lock with release, so the player cannot be released between the null
            // check and the calls below.
            synchronized (MediaPlayerImpl.this) {
                if (!timerCancelled) {
                    if (mediaPlayer != null) {

                        if (progressHandler == null) {
                            progressHandler = new ProgressHandler(Looper.getMainLooper());
                        }

                        // Nothing is posted while playback is paused, stopped or not yet playing.
                        if (mediaPlayer.isPlaying() && state == PlayState.START) {
                            long position = mediaPlayer.getCurrentPosition();
                            long duration = mediaPlayer.getDuration();
                            // Percentage played, with a duration of 0 or less replaced by 1 to
                            // avoid division by zero. Example: 45000 of 180000 ms gives 25.
                            long current = position * 100 / (duration <= 0 ? 1 : duration);
                            bufferPercent = (int) current;
                            Log.e(TAG, "mTimerTask:" + state.name() + " CurrentPosition:" + position + " Duration:" + duration + " bufferPercentage:" + bufferPercent + " CurrentPercentage%:" + current);

                            Message msg = Message.obtain();
                            msg.what = MSG_PROGRESS;
                            msg.arg1 = (int) position;
                            msg.arg2 = (int) duration;
                            // Whole seconds played: 45000 ms gives 45, which is formatted as
                            // 00:45.
                            msg.obj = MediaPlayerImpl.formatTime((int) position / 1000);
                            progressHandler.sendMessage(msg);
                        }

                    }
                }
            }
        }
    };
}
