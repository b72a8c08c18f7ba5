/*
 * Stand-in for NoHttp's URLError: a download fails with it when the url is malformed or not
 * http(s).
 */
package com.nbyanzhenjie.nohttp.error;

public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }
}
