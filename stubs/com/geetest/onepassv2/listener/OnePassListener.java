/*
 * Stand-in for GeeTest OnePass's listener: the outcome of a getToken call.
 */
package com.geetest.onepassv2.listener;

import org.json.JSONObject;

public abstract class OnePassListener {

    public abstract void onTokenSuccess(JSONObject jsonObject);

    public abstract void onTokenFail(JSONObject jsonObject);

    /** Asked by the SDK during the check; the default answer is false. */
    public boolean onAlgorithm() {
        return false;
    }
}
