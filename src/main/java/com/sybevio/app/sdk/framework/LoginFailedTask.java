package com.sybevio.app.sdk.framework;

/**
 * Delivers a login failure to the game listener only; unlike the success task, the plugin is not
 * told.
 */
class LoginFailedTask implements Runnable {
    final PoolLoginListener loginListener;
    final String errorMsg;

    LoginFailedTask(PoolLoginListener loginListener, String errorMsg) {
        this.loginListener = loginListener;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        loginListener.onLoginFailed(errorMsg);
    }
}
