/*
 * Pay result callback; both calls get back the pay's custom string.
 */
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String paramCustom);

    void onPayFailed(String paramCustom, String errorMsg);
}
