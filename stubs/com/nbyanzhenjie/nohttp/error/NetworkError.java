/*
 * Stand-in for NoHttp's NetworkError: a download fails with it when the connection failed or broke
 * off (no network, refused, reset).
 */
package com.nbyanzhenjie.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
