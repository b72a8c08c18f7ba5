package com.raldeto.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET whose body is handed to the listener on the main thread.
 */
public class HttpUtil {

    public interface HttpListener {
        void onListener(String message);
    }

    /**
     * Runs the request on the calling thread, which is not the main one. A failed request hands on
     * the error's text, which is not JSON.
     */
    public static void reqHttp(String url, final HttpListener httpListener) {
        String body;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                body = new String(FileUtil.readAll(con.getInputStream()), "UTF-8");
            } else {
                body = "HTTP " + con.getResponseCode();
            }
        } catch (Exception e) {
            body = e.toString();
        }
        Log.i(CommonUtil.GAME_TAG, "reqHttp " + url + ": " + body.length() + " chars");

        final String message = body;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                httpListener.onListener(message);
            }
        });
    }
}
