/*
 * Stand-in for the Kuaishou (Kwai) monitor SDK's TurboAgent: there is no ad platform here, so every
 * call is only logged.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init " + config.mAppId + " " + config.mAppName + " " + config.mAppChannel
                + " oaid=" + config.mOAIDProxy.getOAID());
    }

    public static void onRegister() {
        Log.d(TAG, "register");
    }

    public static void onGameCreateRole(String roleName) {
        Log.d(TAG, "create role " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.d(TAG, "level " + level);
    }

    public static void onPay(double amount) {
        Log.d(TAG, "pay " + amount);
    }

    public static void onPageResume(Activity activity) {
        Log.d(TAG, "page resume");
    }

    public static void onPagePause(Activity activity) {
        Log.d(TAG, "page pause");
    }
}
