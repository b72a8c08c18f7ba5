package com.sybevio.app.sdk.framework;

import com.sybevio.app.sdk.plugin.PoolProxyPlugin;

/**
 * The game listener is told first. The plugin then receives the login with the helper's current
 * activity, which is null after onDestroy.
 */
class LoginSuccessTask implements Runnable {
    final PoolLoginListener loginListener;
    final PoolLoginInfo poolLoginInfo;

    LoginSuccessTask(PoolLoginListener loginListener, PoolLoginInfo info) {
        this.loginListener = loginListener;
        this.poolLoginInfo = info;
    }

    @Override
    public void run() {
        loginListener.onLoginSuccess(poolLoginInfo);
        PoolProxyPlugin.getInstance().loginSuccess(PoolSdkHelper.context, poolLoginInfo);
    }
}
