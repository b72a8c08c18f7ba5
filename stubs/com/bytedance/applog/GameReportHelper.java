/*
 * Stand-in for the ByteDance (Toutiao) AppLog game events: only logged.
 */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "register " + method + " " + isSuccess);
    }

    /**
     * Only logs, dropping contentType and paymentChannel; AppLog itself reports the purchase.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(AppLog.TAG, "purchase " + contentName + " " + contentId + " x" + contentNumber + " " + currencyAmount
                + currency + " " + isSuccess);
    }
}
