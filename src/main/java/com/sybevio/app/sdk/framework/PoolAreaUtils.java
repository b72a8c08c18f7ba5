package com.sybevio.app.sdk.framework;

import android.app.Activity;

import com.sybevio.app.sdk.framework.host.HostHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The area list and the game's match from the Pool server:
 * {"list":[{"key":..,"name":..,"url":..}],"match":{"key":..,"name":..,"url":..}}. The area the
 * player chose (setMatchArea) replaces the server's match when it is in the list.
 */
public class PoolAreaUtils {
    /** poolSdkCallBack code with the area JSON. */
    private static final int CODE_AREA_SUCCESS = 13;
    /** poolSdkCallBack code when the area list cannot be had, with the error. */
    private static final int CODE_AREA_FAILED = 14;

    private static final String SP_NAME = "poolsdk";
    private static final String SP_MATCH_AREA = "matchArea";

    /**
     * Fetched on the thread service; the result reaches the listener on the UI thread.
     */
    public static void getAreaListFromServer(final Activity activity, final PoolSDKCallBackListener listener) {
        PoolThreadService.getInstance().addMainTask(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("gameid", PoolSdkConfig.getConfigByKey("gameid"));
                    params.put("gamechannelid", PoolSdkConfig.getConfigByKey("gamechannelid"));
                    JSONObject areas = new JSONObject(PoolUtils.post(HostHandler.getInstance().getHost() + "/pool/area", params));
                    String matchKey = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE).getString(SP_MATCH_AREA, "");
                    JSONArray list = areas.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).optString("key").equals(matchKey)) {
                            areas.put("match", list.getJSONObject(i));
                        }
                    }
                    code = CODE_AREA_SUCCESS;
                    msg = areas.toString();
                } catch (Exception e) {
                    PoolSdkLog.logException(e);
                    code = CODE_AREA_FAILED;
                    msg = e.toString();
                }
                final int finalCode = code;
                final String finalMsg = msg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The helper passes the listener saved by init, null when init never ran.
                        if (listener != null) {
                            listener.poolSdkCallBack(finalCode, finalMsg);
                        }
                    }
                });
            }
        });
    }

    public static void replaceMatchAreaFromSp(Activity activity, String matchesKey) {
        activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE).edit().putString(SP_MATCH_AREA, matchesKey).apply();
    }
}
