/*
 * Stand-in for NoHttp's TimeoutError: a download fails with it when connecting or reading took
 * longer than the configured timeout.
 */
package com.nbyanzhenjie.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
