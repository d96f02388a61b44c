package com.neusoft.qdrivezeusbase.threadmanager;

import com.neusoft.qdrivezeusbase.utils.LogUtils;

/**
 * A task for ThreadManager: runs the given Runnable and logs what it throws, so a failing task
 * does not end the pool's thread.
 */
public class RunnableTask implements Runnable {
    private final Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
