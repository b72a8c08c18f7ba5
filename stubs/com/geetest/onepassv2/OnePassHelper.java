/*
 * Stand-in for GeeTest's OnePass SDK entry (carrier number check; no registry serves it). There is
 * no carrier gateway here: getToken answers onTokenFail on the main looper and no number is cached.
 */
package com.geetest.onepassv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onepassv2.listener.OnePassListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OnePassHelper {
    private static final OnePassHelper sInstance = new OnePassHelper();

    public static OnePassHelper with() {
        return sInstance;
    }

    public void init(Context context, String appId, int timeout) {
    }

    public void setCacheNumberEnable(boolean enable) {
    }

    public void getToken(String appKey, final OnePassListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("errorCode", "-1");
            result.put("msg", "carrier number check is not available here");
        } catch (JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onTokenFail(result));
    }

    public void cancel() {
    }

    /** null: no number was cached. */
    public String getCachedNumber() {
        return null;
    }

    public List<String> getCachedNumbers(String appId) {
        return new ArrayList<>();
    }
}
