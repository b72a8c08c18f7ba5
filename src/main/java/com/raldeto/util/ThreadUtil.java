package com.raldeto.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    /**
     * A pool of threadNum threads for the pages of a batch download.
     */
    public static ExecutorService buildDownloadBatchThreadPool(int threadNum) {
        return Executors.newFixedThreadPool(threadNum);
    }
}
