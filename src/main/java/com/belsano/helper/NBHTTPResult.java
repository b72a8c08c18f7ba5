package com.belsano.helper;

import org.json.JSONObject;

/**
 * NBHTTP 请求结果回调
 */
public interface NBHTTPResult {
    void onSuccess(JSONObject result);

    void onFailed(JSONObject result);
}
