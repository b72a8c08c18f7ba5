/*
 * Stand-in for NoHttp's UnKnownHostError: a download fails with it when the host name of the url
 * could not be resolved.
 */
package com.nbyanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }
}
