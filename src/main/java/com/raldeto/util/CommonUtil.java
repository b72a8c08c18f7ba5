package com.raldeto.util;

import android.net.Uri;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The shell's settings: the params of assets/param.conf, the channel data of channel.json, the cdn
 * url and the versions, and the urls built from them.
 */
public class CommonUtil {
    public static final String GAME_TAG = "KING_GAME";

    private static Map<String, String> params = new HashMap<String, String>();
    private static JSONObject initDatas = new JSONObject();
    private static String areaUrl = "";
    private static String cdnUrl = "";
    private static int version = 0;
    private static int nativeVersion = 0;

    public static void setParams(Map<String, String> params) {
        CommonUtil.params = params;
    }

    public static boolean hasSdk() {
        return Boolean.parseBoolean(params.get("hasSdk"));
    }

    public static String getApiUrl() {
        return params.get("apiUrl");
    }

    /**
     * The version of the game bundled under assets/res.
     */
    public static int getInitNativeVer() {
        return Integer.parseInt(params.get("initNativeVer"));
    }

    /**
     * The languages bundled with the game, "packLangs=cn,tw,en" in param.conf.
     */
    public static String[] getPackLangs() {
        return params.get("packLangs").split(",");
    }

    public static String getGameName() {
        return params.get("gameName");
    }

    public static boolean isOpenAuth() {
        return Boolean.parseBoolean(params.get("openAuth"));
    }

    /**
     * The time part of an authenticated cdn url, to the minute.
     */
    public static String getCdnTime() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
    }

    /**
     * md5(key + timestamp + filePath) in lower-case hex, the key being cdnAuthKey of param.conf.
     */
    public static String getMd5Hash(String timestamp, String filePath) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((params.get("cdnAuthKey") + timestamp + filePath).getBytes("UTF-8"));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setInitDatas(JSONObject initDatas) {
        CommonUtil.initDatas = initDatas;
    }

    public static void setAreaUrl(String areaUrl) {
        CommonUtil.areaUrl = areaUrl;
    }

    public static String getCdnUrl() {
        return cdnUrl;
    }

    public static void setCdnUrl(String cdnUrl) {
        CommonUtil.cdnUrl = cdnUrl;
    }

    public static int getVersion() {
        return version;
    }

    public static void setVersion(int version) {
        CommonUtil.version = version;
    }

    public static void setNativeVersion(int nativeVersion) {
        CommonUtil.nativeVersion = nativeVersion;
    }

    /**
     * The page under gamePath, the bundled one or the one the update wrote, with the api url, the
     * native version it started from and the channel data in its query.
     */
    public static String getNativeGameUrl(String gamePath) {
        StringBuilder url = new StringBuilder("file://" + gamePath + "/index.html?api=" + Uri.encode(areaUrl) + "&nativeVer=" + nativeVersion);
        Iterator<String> keys = initDatas.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            url.append("&" + Uri.encode(key) + "=" + Uri.encode(initDatas.optString(key)));
        }
        return url.toString();
    }
}
