package com.belsano.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belsano.main.BELSANOApplicationMethods;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * NB SDK 工具方法
 */
public class NBUtils {

    /**
     * 日志，仅在 SDK 日志开关（IS_OPEN_LOG）打开时输出
     */
    public static void log(String tag, String msg) {
        if (BELSANOApplicationMethods.IS_OPEN_LOG) {
            Log.d(tag, msg);
        }
    }

    /**
     * HMAC-MD5，小写十六进制；出错时为 ""
     */
    public static String HmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 按 key 排序
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        return new TreeMap<String, String>(map);
    }

    public static long currentTimeStampSec() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 首次调用时生成并保存在本地的设备标识
     */
    public static String getSPUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("nbsdk_uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * 由设备硬件信息生成的 UUID（同一设备不变）
     */
    public static String getUUID() {
        return UUID.nameUUIDFromBytes((Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.HARDWARE).getBytes()).toString();
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    // 系统不再向应用提供 IMEI、MEID 和 MAC
    public static String getImei1(Context context) {
        return "";
    }

    public static String getImei2(Context context) {
        return "";
    }

    public static String getMeid(Context context) {
        return "";
    }

    public static String getMAC(Context context) {
        return "";
    }

    public static String getUa(Context context) {
        String ua = System.getProperty("http.agent");
        return ua != null ? ua : WebSettings.getDefaultUserAgent(context);
    }

    /**
     * 渠道号：清单 meta-data NB_CHID，未配置时为 ""
     */
    public static String getCHID(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object chid = meta == null ? null : meta.get("NB_CHID");
            return chid == null ? "" : String.valueOf(chid).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 网络类型：wifi、mobile、other，无网络时为 none
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /**
     * 比较点分版本号，version1 较新时为正，较旧时为负，相同为 0（缺少或非数字的段按 0 计）
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int diff = versionPart(v1, i) - versionPart(v2, i);
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dp2px(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 手机号中间 4 位打码：138****5678
     */
    public static String hidePhone4(String phone) {
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    public static boolean isPhoneNumber(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /**
     * JSON 对象串转为 Bundle（值均为字符串）
     */
    public static Bundle parseJsonStringBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * 打开安装界面安装 APK
     */
    public static void openApk(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * WebView 默认设置
     */
    public static void webViewSet(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public static void hiddenKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void editTextGetFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * 设置外边距（dp）
     */
    public static void setMargins(LinearLayout layout, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        params.setMargins(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
        layout.requestLayout();
    }
}
