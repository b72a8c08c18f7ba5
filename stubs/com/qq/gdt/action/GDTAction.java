/*
 * Stand-in for Tencent's GDT (Guangdiantong) user-action SDK: there is no ad platform here, so
 * every call is only logged.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init " + userActionSetId);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType);
    }
}
