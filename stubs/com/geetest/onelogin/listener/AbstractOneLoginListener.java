/*
 * Stand-in for GeeTest OneLogin's listener base: onResult carries the token request's outcome; the
 * authorization page's other events default to doing nothing (the stand-in never shows that page).
 */
package com.geetest.onelogin.listener;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

    /** status 200 with process_id, token and authcode, or another status with an errorCode. */
    public abstract void onResult(JSONObject jsonObject);

    public void onRequestTokenSecurityPhone(String protectPhone) {
    }

    public void onPrivacyClick(String name, String url) {
    }

    public void onLoginButtonClick() {
    }

    public void onBackButtonClick() {
    }

    public void onSwitchButtonClick() {
    }

    public void onLoginLoading() {
    }

    public void onPrivacyCheckBoxClick(boolean checked) {
    }

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
