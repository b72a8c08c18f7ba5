package com.sybevio.app.sdk.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread that runs the SDK's tasks in the order they are added: init, then the host
 * check, reports and area requests that init and later calls queue. destroy stops it; the next
 * getInstance starts a new one.
 */
public class PoolThreadService {
    private static PoolThreadService sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized PoolThreadService getInstance() {
        if (sInstance == null) {
            sInstance = new PoolThreadService();
        }
        return sInstance;
    }

    public void addMainTask(Runnable task) {
        mExecutor.execute(task);
    }

    public void destroy() {
        mExecutor.shutdown();
        sInstance = null;
    }
}
