/*
 * Shows a dialog-style progress view for pushing a package to the car. Every constructor inflates
 * the layout and immediately starts a worker thread that simulates progress from elapsed time and
 * posts each value to progressHandler. progressHandler belongs to the thread that built the view.
 * The static pushHandler takes two result codes: success fills the bar and shows the extra texts,
 * failure empties it and shows red text. Both stop the worker and schedule an automatic dismiss
 * three seconds later through a -1 message. dismissCustomDialog stops the worker and clears
 * progressHandler, which the worker checks before each post.
 */
package com.neusoft.qdrivelink.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomPushLinkPackageToCar extends BaseLayoutView {

    /**
     * The simulation loop exits once elapsed simulated time passes this value (20000 ms).
     */
    public static final int MAX_PROGRESS_TIME_MS = 20 * 1000;

    /**
     * Elapsed time up to which the steeper first phase of the simulation runs.
     */
    public static final int PHASE_ONE_END_MS = 1 * 1000;

    public static final int STEP_MS = 10;

    public static final int DISMISS_DELAY_MS = 3000;

    /**
     * Equals 9500 on the bar's 0..10000 scale; any progress message above it plays a fade
     * animation.
     */
    public static final int NEAR_DONE_PROGRESS = 95 * 100;

    private ProgressBar progressBar;

    private TextView stateText;
    private TextView warningText;
    private TextView detailText;

    /**
     * Progress values strictly greater than this trigger the alpha fade in progressHandler.
     */
    private int animateThreshold = NEAR_DONE_PROGRESS;

    /**
     * Set by pushHandler. After that, progressHandler forces the bar to full (finished) or empty
     * (failed) on every later message.
     */
    private boolean finished = false;
    private boolean failed = false;
    private Thread workerThread;

    /**
     * Volatile because the worker thread reads it while the UI thread may set it to null in
     * dismissCustomDialog.
     */
    private volatile Handler progressHandler;
    /**
     * Static, so each new instance replaces it with its own handler. It reacts only to 135681
     * (success) and 135682 (failure).
     */
    public static Handler pushHandler;

    public CustomPushLinkPackageToCar(Context context) {
        super(context);
        initView(context);

    }

    public CustomPushLinkPackageToCar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomPushLinkPackageToCar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void startTransfer() {
        warningText.setVisibility(INVISIBLE);
        detailText.setVisibility(INVISIBLE);
        stateText.setText(R.string.chuansongzhong);
        // Progress runs on a 0..10000 scale, so 10000 means complete.
        progressBar.setMax(10 * 1000);
        progressBar.setProgress(0);

        // The no-argument Handler binds to the looper of the thread running initView, so
        // handleMessage runs there and may touch the views.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressBar.setProgress(msg.what);
                // For example, a message with what 9600 fades the bar from full to 30% opacity
                // over 400 ms.
                if (msg.what > animateThreshold) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
                    alphaAnimation.setDuration(400);
                    progressBar.startAnimation(alphaAnimation);
                }
                // Messages the worker queued before it was interrupted are overridden here, so the
                // bar stays at its final state.
                if (finished) {
                    progressBar.setProgress(10 * 1000);
                }
                if (failed) {
                    progressBar.setProgress(0);
                }

                // -1 is the dismiss marker that the result paths in pushHandler send after
                // DISMISS_DELAY_MS.
                if (msg.what == -1) {
                    autoDismiss();
                }

            }
        };


        // Also bound to the current thread's looper. Returning false lets the Handler's own
        // handleMessage run afterwards.
        pushHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Failure: stop the worker, keep the bar at 0, show the failure text in red,
                    // and dismiss after 3 s.
                    case 135682:
                        if (workerThread != null) {
                            workerThread.interrupt();
                        }

                        failed = true;
                        progressHandler.sendEmptyMessageDelayed(-1, DISMISS_DELAY_MS);
                        progressBar.setProgress(0);
                        stateText.setText(R.string.chuansongshibai);
                        stateText.setTextColor(Color.RED);

                        break;
                    // Success: stop the worker, fill the bar, show the warning and detail texts,
                    // and dismiss after 3 s.
                    case 135681:
                        if (workerThread != null) {
                            workerThread.interrupt();
                        }

                        finished = true;
                        progressHandler.sendEmptyMessageDelayed(-1, DISMISS_DELAY_MS);
                        progressBar.setProgress(10 * 1000);
                        warningText.setVisibility(VISIBLE);
                        detailText.setVisibility(VISIBLE);
                        stateText.setText(R.string.chuansongchenggong);
                        break;
                }
                return false;
            }
        });

        // Started only after both handlers exist, so the first progress post has a target.
        workerThread = new Thread(sendProgressTask);
        workerThread.start();
    }

    Runnable sendProgressTask = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void run() {
            simulateProgress();
        }
    };

    /**
     * Advances simulated time by 10 ms per sleep. Phase one maps time to (progress/10)*30, so 500
     * ms gives 1500 and 1000 ms gives 3000. Phase two maps time to ((progress-1000)/10 - 1)*3 +
     * 3000, so 11010 ms gives 6000 and the last step at 20010 ms gives 8700. The loop ends then,
     * or earlier when an interrupt wakes sleep with InterruptedException.
     */
    private void simulateProgress() {
        int progress = 0;
        try {
            while (true) {
                Message msg = new Message();
                if (progress <= PHASE_ONE_END_MS) {
                    Thread.sleep(STEP_MS);
                    progress += STEP_MS;
                    msg.what = (progress / STEP_MS) * 30 * 1000 / PHASE_ONE_END_MS;
                    Log.e("XBB", "Progress前部进度" + msg.what);
                    // Copies the volatile field once so that a concurrent null assignment cannot
                    // land between the null check and sendMessage.
                    Handler frontHandler = progressHandler;
                    if (frontHandler != null)
                        frontHandler.sendMessage(msg);
                } else if (progress > PHASE_ONE_END_MS && progress <= MAX_PROGRESS_TIME_MS) {
                    Thread.sleep(STEP_MS);
                    progress += STEP_MS;
                    msg.what = (((progress - PHASE_ONE_END_MS) / STEP_MS) - 1) * 3 + 6 * 500;
                    Log.e("XBB", "Progress中间进度" + msg.what);
                    Handler middleHandler = progressHandler;
                    if (middleHandler != null)
                        middleHandler.sendMessage(msg);

                } else if (progress > MAX_PROGRESS_TIME_MS) {
                    Log.e("XBB", "Progress大于TIME_SECOND");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.activity_pushlinkpackage_tocar, this);
        MyXUtils.initViewInject(this);
        progressBar = findViewById(R.id.progress_pushpackagetocar);
        stateText = findViewById(R.id.tv_pushpackagestate);
        warningText = findViewById(R.id.tv_wanning);
        detailText = findViewById(R.id.tv_detail);
        // Every construction starts a new simulation thread and replaces the static pushHandler.
        startTransfer();
    }

    public void showCustomDialog() {
        showDialog(this);
    }

    /**
     * Removing all callbacks and messages also cancels a pending delayed -1. Setting the handler
     * to null makes the worker skip further posts.
     */
    public void dismissCustomDialog() {
        dismissDialog();
        if (workerThread != null) {
            workerThread.interrupt();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    /**
     * Reached through the delayed -1 message. That message is scheduled only after a result path
     * has already interrupted the worker.
     */
    public void autoDismiss() {
        dismissDialog();
    }
}
