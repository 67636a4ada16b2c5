package com.dravevo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executors.
 */
public class ThreadUtils {

    private static ExecutorService singlePool;
    private static ExecutorService shortPool;

    /**
     * One worker thread: tasks run one after another in the order given.
     */
    public static synchronized ExecutorService getSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        return singlePool;
    }

    /**
     * For short tasks: idle threads are reused, new ones started as needed.
     */
    public static synchronized ExecutorService getShortPool() {
        if (shortPool == null) {
            shortPool = Executors.newCachedThreadPool();
        }
        return shortPool;
    }
}
