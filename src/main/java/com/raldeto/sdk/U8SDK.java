package com.raldeto.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.raldeto.king.YAPlatform;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The plugin framework between the shell and the channel: it keeps the channel's user and pay
 * plugins for the activity, forwards the activity's lifecycle to the Pool framework and passes the
 * channel's results to YAPlatform.
 */
public class U8SDK {
    private static U8SDK instance;

    private FragmentActivity context;
    private Map<String, String> sdkParams = new HashMap<String, String>();
    private U8UserAdapter user;
    private IPay pay;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Reads the params the app ships in assets/u8sdk.conf, then creates the channel's plugins; the
     * user plugin starts the channel's init.
     */
    public void init(FragmentActivity activity) {
        context = activity;
        try {
            Properties p = new Properties();
            p.load(new InputStreamReader(activity.getAssets().open("u8sdk.conf"), "UTF-8"));
            for (String key : p.stringPropertyNames()) {
                sdkParams.put(key, p.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.e(CommonUtil.GAME_TAG, "u8sdk.conf: " + e);
        }
        user = new ChangMengUser(activity);
        pay = new ChangMengPay(activity);
    }

    public FragmentActivity getContext() {
        return context;
    }

    public Map<String, String> getSDKParams() {
        return sdkParams;
    }

    public U8UserAdapter getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public void onInitSuccess() {
        YAPlatform.onInitSuccess();
    }

    public void onAreaResult(String areaMsg) {
        YAPlatform.onAreaResult(areaMsg);
    }

    public void onExit() {
        YAPlatform.onExit();
    }

    /**
     * A result for the page: action names the game.JSBridge function, data is JSON.
     */
    public void onResult(String action, String data) {
        YAPlatform.onResult(action, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PoolSdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onStart() {
        PoolSdkHelper.onStart();
    }

    public void onPause() {
        PoolSdkHelper.onPause();
    }

    public void onResume() {
        PoolSdkHelper.onResume();
    }

    public void onNewIntent(Intent newIntent) {
        PoolSdkHelper.onNewIntent(newIntent);
    }

    public void onStop() {
        PoolSdkHelper.onStop();
    }

    public void onDestroy() {
        PoolSdkHelper.onDestroy();
    }

    public void onRestart() {
        PoolSdkHelper.onRestart();
    }
}
