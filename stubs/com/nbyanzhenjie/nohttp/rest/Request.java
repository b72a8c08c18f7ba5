/*
 * Stand-in for NoHttp's Request: url, method and parameters; a GET sends the parameters as the
 * query, a POST as an url-encoded form body.
 */
package com.nbyanzhenjie.nohttp.rest;

import com.nbyanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    final String mUrl;
    final RequestMethod mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    Request(String url, RequestMethod requestMethod) {
        mUrl = url;
        mMethod = requestMethod;
    }

    /** Adds the parameters; those with a null value are not sent. */
    public void add(Map<String, String> params) {
        mParams.putAll(params);
    }

    String encodedParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (entry.getValue() == null) continue;
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    abstract T parseResponse(byte[] body);
}
