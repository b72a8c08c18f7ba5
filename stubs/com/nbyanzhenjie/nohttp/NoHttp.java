/*
 * Stand-in for the NoHttp HTTP library (no registry serves this package): a small working
 * replacement written from what the NB SDK calls. Requests run on worker threads over
 * java.net.HttpURLConnection and their results come back on the main looper.
 */
package com.nbyanzhenjie.nohttp;

import android.content.Context;

import com.nbyanzhenjie.nohttp.download.DownloadQueue;
import com.nbyanzhenjie.nohttp.download.DownloadRequest;
import com.nbyanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NoHttp {
    private static Config sConfig = new Config();

    public static void initialize(Context context, Config config) {
        sConfig = config;
    }

    /** A queue that runs up to threadPoolSize requests at once. */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }

    /**
     * A download to fileFolder/filename. isRange resumes an unfinished earlier download;
     * isDeleteOld drops a file already there, otherwise that file is the result.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    /** Opens an http(s) connection with the configured timeouts; the queues' workers use it. */
    public static HttpURLConnection openConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new MalformedURLException("not an http url: " + url);
        }
        connection.setConnectTimeout(sConfig.mConnectTimeout);
        connection.setReadTimeout(sConfig.mReadTimeout);
        return (HttpURLConnection) connection;
    }

    public static class Config {
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;

        /** HttpURLConnection does the work here, whichever executor is named. */
        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Config setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }
    }
}
