/*
 * Stand-in for NoHttp's Logger: writes to android.util.Log under the set tag while debug is on.
 */
package com.nbyanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static boolean sDebug;
    private static String sTag = "NoHttp";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void i(String message) {
        if (sDebug) Log.i(sTag, message);
    }
}
