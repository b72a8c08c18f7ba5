/*
 * Holds one login's open ID and token; PoolProxyChannel fills them from NB's pfUid and pfToken
 * before it calls onLoginSuccess with it.
 */
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    private String openID;
    private String token;

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
