/*
 * Stand-in for GeeTest's OneLogin SDK entry (carrier one-tap sign-in; no registry serves it). There
 * is no carrier gateway here, so every token request fails: the listener's onResult gets, on the
 * main looper, a result with a non-200 status and an errorCode, as after a failed pre-check, and
 * the caller falls back to its normal login screen.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginHelper {
    private static final String TAG = "OneLogin";
    private static final OneLoginHelper sInstance = new OneLoginHelper();

    public static OneLoginHelper with() {
        return sInstance;
    }

    public OneLoginHelper setLogEnable(boolean logEnable) {
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        return this;
    }

    /** Would pre-fetch the carrier number; there is none to fetch here. */
    public void register(String businessId, int timeout) {
        Log.d(TAG, "one-tap sign-in is not available here");
    }

    public void addOneLoginRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("status", 500);
            result.put("errorCode", "-1");
            result.put("msg", "one-tap sign-in is not available here");
        } catch (JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    public void dismissAuthActivity() {
    }
}
