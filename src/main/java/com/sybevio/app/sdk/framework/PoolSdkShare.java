/*
 * Builds a plain-text send intent from the game's JSON and lets the user pick an app for it.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Shares {"text":..,"link":..} through Android's share sheet. The sheet gives no result, so
 * callbackFunction is only logged.
 */
public class PoolSdkShare {
    public static void openShareSDK(Activity activity, String jsonString, int callbackFunction) {
        PoolSdkLog.logInfo("share:" + jsonString + " callback:" + callbackFunction);
        try {
            JSONObject json = new JSONObject(jsonString);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // A missing key reads as "", so text "Hi" with no link gives "Hi " and trims to "Hi".
            intent.putExtra(Intent.EXTRA_TEXT, (json.optString("text") + " " + json.optString("link")).trim());
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            PoolSdkLog.logException(e);
        }
    }
}
