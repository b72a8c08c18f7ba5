/*
 * Stand-in for NoHttp's ServerError: a download fails with it when the server answered with an
 * HTTP error status (400 or above).
 */
package com.nbyanzhenjie.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
