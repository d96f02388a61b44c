/*
 * Process-wide singleton around a cached thread pool. execute hands each Runnable to the pool,
 * which reuses idle threads and starts new ones when none is free.
 */
package com.neusoft.qdrivezeusbase.threadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared thread pool for background work (queries, blocking requests).
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one pool.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null)
            instance = new ThreadManager();
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
