/*
 * Stand-in for NoHttp's DownloadQueue: worker threads fetch files over HttpURLConnection into
 * fileFolder/filename (through a ".nohttp" part file, which a range request resumes); the listener
 * is called on the main looper, with the failure mapped to NoHttp's error classes.
 */
package com.nbyanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.nbyanzhenjie.nohttp.Headers;
import com.nbyanzhenjie.nohttp.NoHttp;
import com.nbyanzhenjie.nohttp.error.NetworkError;
import com.nbyanzhenjie.nohttp.error.ServerError;
import com.nbyanzhenjie.nohttp.error.StorageReadWriteError;
import com.nbyanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.nbyanzhenjie.nohttp.error.TimeoutError;
import com.nbyanzhenjie.nohttp.error.URLError;
import com.nbyanzhenjie.nohttp.error.UnKnownHostError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Nothing here can cancel a queued or running download, so onCancel is never called, unlike
     * NoHttp, where a cancelled download is reported through onCancel.
     */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(() -> {
            try {
                final String filePath = download(what, request, listener);
                mHandler.post(() -> listener.onFinish(what, filePath));
            } catch (Exception e) {
                final Exception error = toError(e);
                mHandler.post(() -> listener.onDownloadError(what, error));
            }
        });
    }

    private String download(final int what, DownloadRequest request, final DownloadListener listener) throws Exception {
        File folder = new File(request.mFileFolder);
        File file = new File(folder, request.mFilename);
        File part = new File(folder, request.mFilename + ".nohttp");
        if (request.mDeleteOld) {
            file.delete();
        } else if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new StorageReadWriteError("cannot create " + folder);
        }
        long rangeSize = request.mRange && part.exists() ? part.length() : 0;
        HttpURLConnection connection = NoHttp.openConnection(request.mUrl);
        try {
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ServerError("HTTP " + code + " for " + request.mUrl);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                rangeSize = 0;
            }
            long length = connection.getContentLength();
            if (length > folder.getUsableSpace()) {
                throw new StorageSpaceNotEnoughError(length + " bytes needed in " + folder);
            }
            final long startSize = rangeSize;
            final long allCount = length < 0 ? 0 : rangeSize + length;
            final Headers headers = new Headers();
            headers.putAll(connection.getHeaderFields());
            mHandler.post(() -> listener.onStart(what, startSize > 0, startSize, headers, allCount));

            OutputStream out;
            try {
                out = new FileOutputStream(part, rangeSize > 0);
            } catch (IOException e) {
                throw new StorageReadWriteError(e.toString());
            }
            InputStream in = connection.getInputStream();
            try {
                long startTime = System.currentTimeMillis();
                long done = rangeSize;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new StorageReadWriteError(e.toString());
                    }
                    done += n;
                    final int progress = allCount > 0 ? (int) (done * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long speed = (done - startSize) * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                        mHandler.post(() -> listener.onProgress(what, progress, allCount, speed));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new StorageReadWriteError("cannot rename " + part + " to " + file);
            }
            return file.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }

    private static Exception toError(Exception e) {
        if (e instanceof SocketTimeoutException) return new TimeoutError(e.toString());
        if (e instanceof UnknownHostException) return new UnKnownHostError(e.toString());
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) return new URLError(e.toString());
        if (e instanceof IOException) return new NetworkError(e.toString());
        return e;
    }
}
