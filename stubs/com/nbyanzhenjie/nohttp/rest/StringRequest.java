/*
 * Stand-in for NoHttp's StringRequest: a request whose answer is the body as UTF-8 text.
 */
package com.nbyanzhenjie.nohttp.rest;

import com.nbyanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    String parseResponse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
