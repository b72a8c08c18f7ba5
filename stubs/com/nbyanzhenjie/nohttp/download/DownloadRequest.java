/*
 * Stand-in for NoHttp's DownloadRequest: what to fetch and where to store it
 * (made by NoHttp.createDownloadRequest).
 */
package com.nbyanzhenjie.nohttp.download;

public class DownloadRequest {
    final String mUrl;
    final String mFileFolder;
    final String mFilename;
    final boolean mRange;
    final boolean mDeleteOld;

    public DownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        mUrl = url;
        mFileFolder = fileFolder;
        mFilename = filename;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }
}
