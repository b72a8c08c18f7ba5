/*
 * Downloads files over HTTP into local directories, two at a time, and counts the successes for
 * progress reporting. batch takes a map from URL to "<outputDir>####<taskNo>", splits its keys
 * into pages of DOWNLOAD_THREAD_NUM, submits each page to the shared pool and waits on a latch
 * before starting the next page. Each DownloadWorker calls download and, on success, raises the
 * shared count and reports progress and a record through YAPlatform under the class lock. download
 * skips any task whose number differs from startNo, so refreshStartNo must set the current number
 * before batch runs that number's tasks.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class DownloadUtil {
    /**
     * Page size in batch and the pool's thread count, so each latch waits for at most this many
     * tasks.
     */
    private static final int DOWNLOAD_THREAD_NUM = 2;
    private static ExecutorService downloadExecutorService = ThreadUtil.buildDownloadBatchThreadPool(DOWNLOAD_THREAD_NUM);
    /**
     * Successful downloads since the last reset by batch or refreshStartNo; workers change it only
     * while holding the class lock.
     */
    private static int downloadCount = 0;
    /**
     * Set by each batch call and read by every worker to choose the progress flag and when the
     * latch is counted down.
     */
    private static boolean isShowProgress = false;
    /**
     * Task number a download must carry; a task with any other number returns false before any
     * network access.
     */
    private static int startNo = 0;

    public static boolean download(String fileDownloadPath, String fileOutputPath) {
        boolean isSuccess = false;
        // fileOutputPath has the form "<outputDir>####<taskNo>"
        String[] parts = fileOutputPath.split("####");
        // Requires the separator: a value without it has no second part, and this index throws
        // before the try block.
        String curTaskNo = parts[1];

        // Skip tasks that belong to an outdated batch
        if (Integer.parseInt(curTaskNo) != startNo) {
            return isSuccess;
        }

        String outputDir = parts[0];
        InputStream is = null;
        FileOutputStream fileOutputStream = null;

        try {

            // With auth on, only URLs containing ".png" or ".jpg" anywhere are rewritten into
            // signed form. Example: cdnUrl "P/g/h5", game "g", URL "P/g/h5/a.png" gives filePath
            // "/g/h5/a.png"; the split leaves "P/", so the result is "P/" + T + "/" + H +
            // "/g/h5/a.png", where T is the CDN time and H the hash of T and filePath.
            if (CommonUtil.isOpenAuth()) {
                if (fileDownloadPath.indexOf(".png") >= 0 || fileDownloadPath.indexOf(".jpg") >= 0) {
                    String cdnUrl = CommonUtil.getCdnUrl();
                    String gameName = CommonUtil.getGameName();
                    Log.i(CommonUtil.GAME_TAG, "gameName: " + gameName);
                    String timestamp = CommonUtil.getCdnTime();
                    String filePath = "/" + gameName + "/h5" + fileDownloadPath.replace(cdnUrl, "");
                    String md5hash = CommonUtil.getMd5Hash(timestamp, filePath);
                    String regex = gameName + "/h5";
                    fileDownloadPath = cdnUrl.split(regex)[0] + timestamp + "/" + md5hash + filePath;

                    Log.i(CommonUtil.GAME_TAG, "download auth url: " + filePath);
                }
            }

            // Both connect and read wait up to 30 seconds; a timeout throws and the catch returns
            // false.
            URL httpUrl = new URL(fileDownloadPath);
            HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestMethod("GET");

            // Any status other than 200 returns false without creating a file.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();//下载流

                if (is != null) {
                    // The local name is the last segment of the (possibly signed) URL; a file of
                    // that name already in the directory is overwritten.
                    String fileName = fileDownloadPath.substring(fileDownloadPath.lastIndexOf("/") + 1);
                    File file = new File(outputDir);
                    // If the directory cannot be made, the stream constructor below throws and the
                    // catch returns false.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(new File(outputDir, fileName));//存储到本地的流
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, bytesRead);
                    }
                }

                // Success needs the copy, flush and close to finish without throwing.
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy finished.
            try {
                // Closing the output again after a normal close has no effect; errors here are
                // dropped so the result already set stands.
                if (is != null) is.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * Blocks the caller until every page has been attempted and returns true even when downloads
     * fail; the parameter hides the field, hence the class prefix.
     */
    public static boolean batch(Map<String, String> downloadMap, boolean isShowProgress) {
        downloadCount = 0;
        DownloadUtil.isShowProgress = isShowProgress;
        if (downloadMap == null || downloadMap.isEmpty()) {
            return true;
        }

        try {
            // The key set's iteration order fixes which URLs share a page.
            List<String> keys = new ArrayList<>(downloadMap.keySet());
            int size = keys.size();
            // Example: 5 keys give 3 pages covering key ranges [0,2), [2,4) and [4,5).
            int pageNum = getPageNum(size);

            // Download page by page, waiting for each page to finish
            for (int index = 0; index < pageNum; index++) {
                int start = index * DOWNLOAD_THREAD_NUM;
                int last = getLastNum(size, start + DOWNLOAD_THREAD_NUM);

                // Sized to this page's tasks, e.g. 1 on the last page of 5 keys.
                CountDownLatch latch = new CountDownLatch(last - start);
                List<String> urlList = keys.subList(start, last);

                for (String url : urlList) {
                    Runnable task = new DownloadWorker(latch, url, downloadMap.get(url));
                    downloadExecutorService.submit(task);
                }
                // An interrupt while waiting jumps to the catch, skipping the remaining pages.
                latch.await();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(CommonUtil.GAME_TAG, "Download file is all done");
        return true;
    }

    /**
     * Resetting the count here, and the number checked by download, makes tasks still queued under
     * an older number fail when they run.
     */
    public static void refreshStartNo(int startNo) {
        Log.i(CommonUtil.GAME_TAG, "refreshStartNo:" + startNo);
        DownloadUtil.startNo = startNo;
        downloadCount = 0;
    }

    public static int getDownloadedCount() {
        Log.i(CommonUtil.GAME_TAG, "getDownloadedCount:" + downloadCount);
        return downloadCount;
    }


    /**
     * The latch is counted down once after every attempt; in progress mode a successful download
     * counts it down only after its record is written.
     */
    static class DownloadWorker implements Runnable {
        private CountDownLatch latch;
        private String fileDownloadPath, fileOutputPath;

        DownloadWorker(CountDownLatch latch, String fileDownloadPath, String fileOutputPath) {
            this.latch = latch;
            this.fileDownloadPath = fileDownloadPath;
            this.fileOutputPath = fileOutputPath;
        }

        @Override
        public void run() {
            boolean isDownloadSuccess = download(fileDownloadPath, fileOutputPath);
            if (isDownloadSuccess) {
                // Both workers count and record here: one at a time, so no count or record is lost.
                synchronized (DownloadUtil.class) {
                    downloadCount++;
                    YAPlatform.updateProgress(downloadCount, isShowProgress);
                    if (isShowProgress) {
                        // The field keeps the unsigned URL, because download rewrites only its own
                        // parameter, so the record is the path after "<cdnUrl>/".
                        YAPlatform.writeDownloadFile(fileDownloadPath.replace(CommonUtil.getCdnUrl() + "/", ""), true);
                        latch.countDown();
                    } else {
                        YAPlatform.writeDownloadFile(fileDownloadPath.replace(CommonUtil.getCdnUrl() + "/", ""), false);
                    }
                }
            } else {
                Log.e(CommonUtil.GAME_TAG, String.format("download failed:%s", fileDownloadPath));
            }
            if (!isShowProgress || !isDownloadSuccess) {
                latch.countDown();
            }
        }
    }

    private static int getLastNum(int size, int end) {
        // Returns the smaller of end and size, e.g. size 5 and end 6 give 5.
        return end <= size ? end : size;
    }

    private static int getPageNum(int size) {
        // Ceiling division: 5 gives 2 plus 1 for the remainder, 3 pages; 4 gives exactly 2.
        int pageNum = size / DOWNLOAD_THREAD_NUM;
        if (size % DOWNLOAD_THREAD_NUM != 0) {
            pageNum += 1;
        }
        return pageNum;
    }

}
