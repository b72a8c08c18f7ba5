/*
 * Stand-in for NoHttp's OnResponseListener: a request's events, all on the main looper.
 */
package com.nbyanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    /** Any HTTP answer, whatever its status code. */
    void onSucceed(int what, Response<T> response);

    /** No HTTP answer (bad url, unknown host, timeout, connection lost). */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
