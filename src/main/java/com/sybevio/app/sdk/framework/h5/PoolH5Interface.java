/*
 * Bridges a WebView page to PoolSdkHelper. The page calls the methods exposed to JavaScript. They
 * build the SDK's info objects from JSON text and pass listeners whose results go back as an
 * evaluated JavaScript call on the UI thread. One shared instance keeps the activity and WebView
 * that initGameJavaScriptInterface stores. Until that call, results meant for the page are
 * dropped.
 */
package com.sybevio.app.sdk.framework.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Pool calls for an H5 game, as the JS interface "PoolSdk" of its WebView. Results go back to
 * the page's poolSdkCallBack(action, data), which the script of loadJs defines when the page has
 * none.
 */
public class PoolH5Interface {
    /**
     * Keeps the page's own poolSdkCallBack if it has one, and otherwise defines a no-op, so a
     * callback never calls an undefined function.
     */
    private static final String SCRIPT = "window.poolSdkCallBack = window.poolSdkCallBack || function(action, data) {};";
    private static PoolH5Interface sInstance;
    /**
     * Set together with mWebView by initGameJavaScriptInterface.
     */
    private Activity mActivity;
    private WebView mWebView;

    public static synchronized PoolH5Interface getInstance() {
        if (sInstance == null) {
            sInstance = new PoolH5Interface();
        }
        return sInstance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initGameJavaScriptInterface(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        // JavaScript must be on for the page to reach the interface at all.
        webView.getSettings().setJavaScriptEnabled(true);
        // The annotated methods appear to the page as window.PoolSdk, e.g. PoolSdk.login("x").
        // Pages loaded after this call see it.
        webView.addJavascriptInterface(this, "PoolSdk");
    }

    /**
     * Runs the script in the WebView given by setH5GameWebView; nothing without one.
     */
    public void loadJs() {
        evaluate(SCRIPT);
    }

    private void evaluate(final String script) {
        // A null WebView means init has not run, and the script is dropped.
        if (mWebView == null) {
            return;
        }
        // Interface methods are called on a WebView background thread, but evaluateJavascript must
        // run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    private void callBack(String action, String data) {
        // JSONObject.quote makes each argument an escaped, quoted string literal, and a null
        // becomes "". E.g. loginFailed with data a"b gives poolSdkCallBack("loginFailed", "a\"b").
        evaluate("poolSdkCallBack(" + JSONObject.quote(action) + ", " + JSONObject.quote(data) + ")");
    }

    @JavascriptInterface
    public void login(String paramCustom) {
        PoolSdkHelper.login(paramCustom, new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                Map<String, String> info = new HashMap<>();
                info.put("openID", poolLoginInfo.getOpenID());
                info.put("token", poolLoginInfo.getToken());
                // The page gets JSON text with keys openID and token as one string argument, which
                // it parses itself.
                callBack("loginSuccess", new JSONObject(info).toString());
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                callBack("loginFailed", errorMsg);
            }
        });
    }

    /**
     * {"amount","productID","productName","productDesc","cpOrderID","custom"}
     */
    @JavascriptInterface
    public void pay(String json) throws JSONException {
        // Malformed JSON throws JSONException before any SDK call. optString gives "" for a
        // missing key, so absent fields go on as empty.
        JSONObject data = new JSONObject(json);
        PoolPayInfo poolPayInfo = new PoolPayInfo();
        poolPayInfo.setAmount(data.optString("amount"));
        poolPayInfo.setProductID(data.optString("productID"));
        poolPayInfo.setProductName(data.optString("productName"));
        poolPayInfo.setProductDesc(data.optString("productDesc"));
        poolPayInfo.setCpOrderID(data.optString("cpOrderID"));
        poolPayInfo.setCustom(data.optString("custom"));
        PoolSdkHelper.pay(poolPayInfo, new PoolPayListener() {
            @Override
            public void onPaySuccess(String paramCustom) {
                callBack("paySuccess", paramCustom);
            }

            @Override
            public void onPayFailed(String paramCustom, String errorMsg) {
                // The page receives the custom value only; errorMsg stays on this side.
                callBack("payFailed", paramCustom);
            }
        });
    }

    /**
     * {"callType","roleID","roleName","roleLevel","serverID","serverName","custom"}
     */
    @JavascriptInterface
    public void submitRoleData(String json) throws JSONException {
        // Parsed the same way as pay: bad JSON throws, and missing fields become "".
        JSONObject data = new JSONObject(json);
        PoolRoleInfo poolRoleInfo = new PoolRoleInfo();
        poolRoleInfo.setCallType(data.optString("callType"));
        poolRoleInfo.setRoleID(data.optString("roleID"));
        poolRoleInfo.setRoleName(data.optString("roleName"));
        poolRoleInfo.setRoleLevel(data.optString("roleLevel"));
        poolRoleInfo.setServerID(data.optString("serverID"));
        poolRoleInfo.setServerName(data.optString("serverName"));
        poolRoleInfo.setCustom(data.optString("custom"));
        // This listener has only a success callback, so the page hears nothing else.
        PoolSdkHelper.submitRoleData(poolRoleInfo, new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String paramCustom) {
                callBack("roleDataSuccess", paramCustom);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        // Passes the activity stored at init.
        PoolSdkHelper.logout(mActivity);
    }

    @JavascriptInterface
    public void switchAccount() {
        PoolSdkHelper.switchAccount(mActivity);
    }
}
