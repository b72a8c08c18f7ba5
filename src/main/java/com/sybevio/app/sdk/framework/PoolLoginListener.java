/*
 * The game's login callback: success carries a PoolLoginInfo, failure a message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo poolLoginInfo);

    void onLoginFailed(String errorMsg);
}
