/*
 * Stand-in for Tencent GDT's ActionUtils game events: only logged.
 */
package com.qq.gdt.action;

import android.util.Log;

/**
 * Writes each game event to the log under the GDTAction tag; onPurchase leaves its type and
 * channel out.
 */
public class ActionUtils {

    public static void onLogin(String method, boolean isSuccess) {
        Log.d(GDTAction.TAG, "login " + method + " " + isSuccess);
    }

    public static void onCreateRole(String role) {
        Log.d(GDTAction.TAG, "create role " + role);
    }

    public static void onUpdateLevel(int level) {
        Log.d(GDTAction.TAG, "level " + level);
    }

    public static void onPurchase(String type, String name, String id, int number, String channel, String currency,
                                  int value, boolean isSuccess) {
        Log.d(GDTAction.TAG, "purchase " + name + " " + id + " x" + number + " " + value + currency + " " + isSuccess);
    }
}
