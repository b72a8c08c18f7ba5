/*
 * Stand-in for NoHttp's RequestQueue: a fixed number of worker threads send the requests over
 * HttpURLConnection; the listener is called on the main looper.
 */
package com.nbyanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nbyanzhenjie.nohttp.NoHttp;
import com.nbyanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added request on a fixed pool of daemon threads, then posts onStart, onSucceed or
 * onFailed, and onFinish to the main looper in that order; any HTTP status, 4xx and 5xx included,
 * counts as an answer.
 */
public class RequestQueue {
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-request");
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mExecutor.execute(() -> {
            mHandler.post(() -> listener.onStart(what));
            Response<T> response;
            boolean answered;
            try {
                response = execute(request);
                answered = true;
            } catch (Exception e) {
                Log.w("NoHttp", request.mMethod + " " + request.mUrl + " failed: " + e);
                response = new Response<>(-1, null);
                answered = false;
            }
            final Response<T> result = response;
            final boolean succeed = answered;
            mHandler.post(() -> {
                if (succeed) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        });
    }

    private static <T> Response<T> execute(Request<T> request) throws IOException {
        String params = request.encodedParams();
        String url = request.mUrl;
        if (request.mMethod == RequestMethod.GET && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = NoHttp.openConnection(url);
        try {
            connection.setRequestMethod(request.mMethod.name());
            if (request.mMethod == RequestMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                in.close();
            }
            return new Response<>(code, request.parseResponse(body.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
