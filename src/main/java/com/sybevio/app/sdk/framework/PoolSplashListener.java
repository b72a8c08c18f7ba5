/*
 * Callback the splash view runs once its splash has ended or been skipped.
 */
package com.sybevio.app.sdk.framework;

public interface PoolSplashListener {
    void onFinish();
}
