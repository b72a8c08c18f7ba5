/*
 * Stand-in for NoHttp's DownloadListener: a download's events, all on the main looper.
 */
package com.nbyanzhenjie.nohttp.download;

import com.nbyanzhenjie.nohttp.Headers;

public interface DownloadListener {
    /** rangeSize bytes were already there when isResume; allCount is the whole file's size (0 if unknown). */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent of fileCount bytes; speed in bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    /** exception is one of the com.nbyanzhenjie.nohttp.error classes. */
    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
