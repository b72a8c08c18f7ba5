package com.sybevio.app.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolSdkLog;

/**
 * The plugin (xz): its session is the account of the channel login's openId. Its results reach
 * the game through the framework's tasks on the UI thread of the helper's activity.
 */
public class PoolProxyPlugin extends PoolProxy {
    private static PoolProxyPlugin sInstance;
    private PoolLoginInfo mLoginInfo;

    /** Ends the plugin's session, then tells the game's logout listener. */
    final PoolLogoutListener mLogoutListener = new PoolLogoutListener() {
        @Override
        public void onLogoutSuccess() {
            mLoginInfo = null;
            PoolLogoutListener gameListener = PoolPluginHandler.getInstance().getLogoutListener();
            if (gameListener != null) {
                gameListener.onLogoutSuccess();
            }
        }
    };

    private PoolProxyPlugin() {
    }

    public static synchronized PoolProxyPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new PoolProxyPlugin();
        }
        return sInstance;
    }

    /**
     * With the channel's openId the plugin logs that account in, with the channel login's token.
     * Without one (the plugin alone, xz state above 1) it signs in through the channel first.
     */
    void login(final Activity activity, String openId, final String paramCustom, final PoolLoginListener poolLoginListener) {
        if (!TextUtils.isEmpty(openId)) {
            PoolLoginInfo poolLoginInfo = new PoolLoginInfo();
            poolLoginInfo.setOpenID(openId);
            poolLoginInfo.setToken(PoolProxyChannel.getInstance().getLoginToken());
            postLoginSuccess(poolLoginListener, poolLoginInfo);
            return;
        }
        final PoolProxyChannel channel = PoolProxyChannel.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.setLoginListener(new PoolLoginListener() {
                    @Override
                    public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                        postLoginSuccess(poolLoginListener, poolLoginInfo);
                    }

                    @Override
                    public void onLoginFailed(String errorMsg) {
                        postLoginFailed(poolLoginListener, errorMsg);
                    }
                });
                channel.login(activity, paramCustom);
            }
        });
    }

    /**
     * Runs after the game has heard of the login.
     */
    public void loginSuccess(Activity activity, PoolLoginInfo poolLoginInfo) {
        mLoginInfo = poolLoginInfo;
        PoolSdkLog.logInfo("xz login:" + poolLoginInfo.getOpenID());
    }

    /**
     * The plugin pays through the channel for its logged-in account.
     */
    void pay(final Activity activity, final PoolPayInfo poolPayInfo, PoolPayListener poolPayListener) {
        final PoolPayListener payListener = wrapPayListener(poolPayListener);
        if (mLoginInfo == null) {
            payListener.onPayFailed(poolPayInfo.getCustom(), "xz not logged in");
            return;
        }
        final PoolProxyChannel channel = PoolProxyChannel.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channel.setPayListener(payListener);
                channel.pay(activity, poolPayInfo);
            }
        });
    }
}
