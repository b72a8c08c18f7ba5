package com.belsano.helper.msa;

import android.content.Context;

/**
 * 设备广告标识（MSA/OAID）服务的入口。本工程不带 MSA 服务，所以没有 OAID，统一返回 ""。
 */
public class NBMsa {

    /**
     * Application.attachBaseContext 时调用（MSA 服务需要的入口）
     */
    public static void attachBaseContext(Context base) {
    }

    /**
     * Application 初始化时调用
     */
    public static void MsaInit(Context context, boolean isOpen) {
    }

    /**
     * @return OAID，无 MSA 服务时为 ""
     */
    public static String getOAID(Context context) {
        return "";
    }
}
