package com.sybevio.app.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;

/**
 * The two switch states of the plugin (xz) path, read from the Pool configuration ("configswitch",
 * "xzswitch"; 0 when absent, which keeps everything on the channel), and the plugin's calls.
 */
public class PoolPluginHandler {
    private static PoolPluginHandler sInstance;
    private int mConfigSwitchState;
    private int mXzSwitchState;
    private PoolLogoutListener mLogoutListener;

    public static synchronized PoolPluginHandler getInstance() {
        if (sInstance == null) {
            sInstance = new PoolPluginHandler();
        }
        return sInstance;
    }

    public void xzSdkSwitchInit(Activity activity) {
        mConfigSwitchState = readState("configswitch");
        mXzSwitchState = readState("xzswitch");
    }

    private static int readState(String key) {
        String value = PoolSdkConfig.getConfigByKey(key);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    public int getConfigSwitchState() {
        return mConfigSwitchState;
    }

    public int getXzSwitchState() {
        return mXzSwitchState;
    }

    public void login(Activity activity, String openId, String paramCustom, PoolLoginListener poolLoginListener) {
        PoolProxyPlugin.getInstance().login(activity, openId, paramCustom, poolLoginListener);
    }

    public void pay(Activity activity, PoolPayInfo poolPayInfo, PoolPayListener poolPayListener) {
        PoolProxyPlugin.getInstance().pay(activity, poolPayInfo, poolPayListener);
    }

    /**
     * The game's logout listener; the plugin's own listener tells it after the plugin's session
     * ends.
     */
    public void setLogoutCallback(PoolLogoutListener poolLogoutListener) {
        mLogoutListener = poolLogoutListener;
    }

    public PoolLogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    public PoolLogoutListener getPluginLogoutListener() {
        return PoolProxyPlugin.getInstance().mLogoutListener;
    }
}
