/*
 * Base for the proxies that carry the game's SDK calls to a platform SDK. Listeners reach the
 * protected fields through the setters, and a subclass reads them directly when its SDK reports a
 * result, as PoolProxyChannel does from its NB result switch. Nothing here ever calls a listener
 * on its own, so an action with no override never answers the game. trackEvent is the one default
 * that acts, sending the event through PoolReport. The static helpers let a subclass whose SDK
 * answers on another thread post login results onto the UI thread of PoolSdkHelper.context.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Map;

/**
 * The base of a proxy that carries PoolSdkHelper's calls to an SDK. It holds the game's listeners;
 * each call does nothing unless the proxy overrides it, and the has-calls say false.
 */
public class PoolProxy {
    /**
     * Each listener stays null until its setter runs, so a subclass that may get a result first
     * has to check, as PoolProxyChannel does for the init and logout listeners.
     */
    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolPayListener payListener;
    protected PoolLogoutListener logoutListener;
    protected PoolExitListener exitListener;
    protected PoolExitDialogListener exitDialogListener;
    protected PoolExpansionListener expansionListener;
    protected PoolRoleListener roleListener;

    public void setPoolSDKCallBackListener(PoolSDKCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setLoginListener(PoolLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setPayListener(PoolPayListener payListener) {
        this.payListener = payListener;
    }

    public void setLogoutListener(PoolLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setExitListener(PoolExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setExitDialogListener(PoolExitDialogListener exitDialogListener) {
        this.exitDialogListener = exitDialogListener;
    }

    public void setExpansionListener(PoolExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    public void setRoleDataListener(PoolRoleListener roleListener) {
        this.roleListener = roleListener;
    }

    /**
     * For a proxy whose results come off the UI thread: the login result runs on the UI thread of
     * the helper's activity, and is dropped when there is none.
     */
    protected static void postLoginSuccess(PoolLoginListener listener, PoolLoginInfo info) {
        // PoolSdkHelper.context is a static activity; when it is null the result is lost without
        // any log.
        if (PoolSdkHelper.context != null) {
            PoolSdkHelper.context.runOnUiThread(new LoginSuccessTask(listener, info));
        }
    }

    /**
     * Same as postLoginSuccess for a failure: runs on the UI thread of PoolSdkHelper.context, or
     * is dropped when that is null.
     */
    protected static void postLoginFailed(PoolLoginListener listener, String errorMsg) {
        if (PoolSdkHelper.context != null) {
            PoolSdkHelper.context.runOnUiThread(new LoginFailedTask(listener, errorMsg));
        }
    }

    /**
     * Gives a subclass a PayListenerWrapper around the game's pay listener in place of the
     * listener itself.
     */
    protected static PoolPayListener wrapPayListener(PoolPayListener listener) {
        return new PayListenerWrapper(listener);
    }

    /**
     * From here on, the bodies are empty or only log; a subclass overrides just what its SDK
     * supports.
     */
    public void applicationStart(Application application) {
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onCreate(Activity activity) {
    }

    public void getChannelParams() {
    }

    /**
     * With no override the login listener is never called, so the game waits with no result.
     */
    public void login(Activity activity, String paramCustom) {
    }

    public void pay(Activity activity, PoolPayInfo poolPayInfo) {
    }

    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
    }

    /**
     * A proxy that supports logout overrides both this and logout, as PoolProxyChannel does; the
     * same pairing holds for the other has-calls.
     */
    public boolean hasLogout() {
        return false;
    }

    public void logout(Activity activity) {
    }

    public boolean hasSwitchAccount() {
        return false;
    }

    public void switchAccount(Activity activity) {
    }

    public boolean hasExitDialog() {
        return false;
    }

    /**
     * Only logs, for a proxy with no exit dialog of its own.
     */
    public void showExitDialog(Activity activity) {
        PoolSdkLog.logInfo("no exit dialog");
    }

    public void exitGame(Activity activity) {
    }

    public boolean hasChannelCenter(Activity activity) {
        return false;
    }

    public void openChannelCenter(Activity activity) {
        PoolSdkLog.logInfo("no channel center");
    }

    public void openForum(Activity activity) {
        PoolSdkLog.logInfo("no forum");
    }

    public void expansionInterface(Activity activity, String paramCustom) {
        PoolSdkLog.logInfo("no expansion interface");
    }

    /**
     * An empty string when no real-name check is made.
     */
    public String verifyRealName(Activity activity) {
        return "";
    }

    public boolean hasAreaList() {
        return false;
    }

    /**
     * The game's events go to the Pool server as event reports, with the event's values.
     */
    public void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
        // PoolReport turns each value into text with String.valueOf, so a null value is sent as
        // "null", adds the game and channel IDs, and posts it off the calling thread.
        PoolReport.reportEvent(eventType, eventValue);
    }

    /**
     * Does nothing here, unlike trackEvent, which reports by default.
     */
    public void trackEventToNebula(Context context, String eventType, Map<String, Object> eventValue) {
    }

    public void paymentSuccess(Activity activity, String jsonQueryIdStr) {
        PoolSdkLog.logInfo("paymentSuccess:" + jsonQueryIdStr);
    }

    /**
     * Lifecycle and window hooks are empty; PoolProxyChannel forwards most of them to BELSANO, but
     * not onRestoreInstanceState or onWindowAttributesChanged.
     */
    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
