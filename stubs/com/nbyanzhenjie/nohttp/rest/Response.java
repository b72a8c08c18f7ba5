/*
 * Stand-in for NoHttp's Response: the HTTP status code and the parsed body of an answer.
 */
package com.nbyanzhenjie.nohttp.rest;

public class Response<T> {
    private final int mResponseCode;
    private final T mResult;

    Response(int responseCode, T result) {
        mResponseCode = responseCode;
        mResult = result;
    }

    /** The status code, or -1 when no answer came. */
    public int responseCode() {
        return mResponseCode;
    }

    /** The parsed body, or null when no answer came. */
    public T get() {
        return mResult;
    }
}
