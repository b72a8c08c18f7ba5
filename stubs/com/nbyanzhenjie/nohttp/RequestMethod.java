/*
 * Stand-in for NoHttp's RequestMethod: the HTTP methods the NB SDK sends.
 */
package com.nbyanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
