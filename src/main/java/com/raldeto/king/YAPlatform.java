package com.raldeto.king;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.raldeto.sdk.PayParams;
import com.raldeto.sdk.ReportParams;
import com.raldeto.sdk.U8SDK;
import com.raldeto.sdk.UserExtraData;
import com.raldeto.util.CommonUtil;
import com.raldeto.util.UpdateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The bridge between the game page and the native side: an instance is the page's "AndroidJS"
 * object, and the static calls join MainActivity, the update and download, and U8SDK. Results go
 * to the page as game.JSBridge.<action>(data).
 */
public class YAPlatform {
    public static MainActivity context;
    private static String areaMsg = "";

    /**
     * Starts U8SDK; once the channel's init has finished the game data is requested.
     */
    public static void init(MainActivity activity) {
        context = activity;
        U8SDK.getInstance().init(activity);
    }

    public static void onInitSuccess() {
        context.requestGameData();
    }

    /**
     * The area list and matches from the Pool layer: kept for getAreaMsg and given to the page.
     */
    public static void onAreaResult(String msg) {
        areaMsg = msg;
        context.callJS("areaResult", msg);
    }

    public static void onResult(String action, String data) {
        context.callJS(action, data);
    }

    /**
     * The player confirmed the exit: the page is told and the activity closes.
     */
    public static void onExit() {
        context.callJS("exitResult", "{}");
        context.finish();
    }

    /**
     * The game channel id, which names the channel's data on the game server.
     */
    public static String getChannelKey() {
        return U8SDK.getInstance().getUser().getGameSubKey();
    }

    public static String getAreaMsg() {
        return areaMsg;
    }

    /**
     * The channel's game server, "channelUrl" of the U8 params; null when the channel has none.
     */
    public static String getChannelUrl() {
        return U8SDK.getInstance().getSDKParams().get("channelUrl");
    }

    /**
     * json has "eventType" and any other field of ReportParams, by name.
     */
    public static void trackEvent(String json) {
        if (!CommonUtil.hasSdk()) {
            return;
        }
        JSONObject data = toJSON(json);
        ReportParams params = new ReportParams();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Field field = ReportParams.class.getDeclaredField(key);
                field.setAccessible(true);
                field.set(params, data.optString(key));
            } catch (Exception e) {
                Log.e(CommonUtil.GAME_TAG, "trackEvent: no field " + key);
            }
        }
        U8SDK.getInstance().getUser().trackEvent(params);
    }

    /**
     * Tells the channel the device's locale, e.g. "zh_CN", through its callFunc "changeSDKLang"
     * when the channel's user plugin supports that.
     */
    public static void changeSDKLang(String lang) {
        if (!CommonUtil.hasSdk() || !U8SDK.getInstance().getUser().isSupportMethod("changeSDKLang")) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang", lang);
        U8SDK.getInstance().getUser().callFunc("changeSDKLang", params);
    }

    public static String getLang() {
        return context.getLang();
    }

    /**
     * The files the game needs before it starts: downloaded with the progress bar shown.
     */
    public static void updateResList(final ArrayList<String> resList) {
        new Thread(new Runnable() {
            public void run() {
                context.startDownload(resList.toString(), "1");
            }
        }).start();
    }

    public static void updateProgress(int downloadCount, boolean isShowProgress) {
        if (isShowProgress) {
            context.updateProgress(downloadCount);
        }
    }

    public static void writeDownloadFile(String fileDownloadPath, boolean isMustDownload) {
        context.writeDownloadContent(fileDownloadPath, isMustDownload);
    }

    private static JSONObject toJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e(CommonUtil.GAME_TAG, "not JSON: " + json);
            return new JSONObject();
        }
    }

    /**
     * params is handed to the channel's login as it is; the result comes as loginResult.
     */
    @JavascriptInterface
    public void login(String params) {
        U8SDK.getInstance().getUser().setupWithParams(params);
        U8SDK.getInstance().getUser().login();
    }

    @JavascriptInterface
    public void switchLogin() {
        U8SDK.getInstance().getUser().switchLogin();
    }

    @JavascriptInterface
    public void logout() {
        U8SDK.getInstance().getUser().logout();
    }

    /**
     * json: productId, productName, productDesc, price (yuan), orderID, extension; the result
     * comes as payResult.
     */
    @JavascriptInterface
    public void pay(String json) {
        JSONObject data = toJSON(json);
        PayParams params = new PayParams();
        params.setProductId(data.optString("productId"));
        params.setProductName(data.optString("productName"));
        params.setProductDesc(data.optString("productDesc"));
        params.setPrice(data.optInt("price"));
        params.setOrderID(data.optString("orderID"));
        params.setExtension(data.optString("extension"));
        U8SDK.getInstance().getPay().pay(params);
    }

    /**
     * json: dataType (a UserExtraData type), roleID, roleName, roleLevel, serverID, serverName,
     * extension; the result comes as roleDataResult.
     */
    @JavascriptInterface
    public void submitExtraData(String json) {
        JSONObject data = toJSON(json);
        UserExtraData extraData = new UserExtraData();
        extraData.setDataType(data.optInt("dataType"));
        extraData.setRoleID(data.optString("roleID"));
        extraData.setRoleName(data.optString("roleName"));
        extraData.setRoleLevel(data.optString("roleLevel"));
        extraData.setServerID(data.optString("serverID"));
        extraData.setServerName(data.optString("serverName"));
        extraData.setExtension(data.optString("extension"));
        U8SDK.getInstance().getUser().submitExtraData(extraData);
    }

    @JavascriptInterface
    public void exit() {
        U8SDK.getInstance().getUser().exit();
    }

    /**
     * The page's trackEvent.
     */
    @JavascriptInterface
    public void reportEvent(String json) {
        trackEvent(json);
    }

    @JavascriptInterface
    public void showAccountCenter() {
        U8SDK.getInstance().getUser().showAccountCenter();
    }

    /**
     * Calls the channel's function by name with the string pairs of json; returns its result.
     */
    @JavascriptInterface
    public String callFunc(String function, String json) {
        JSONObject data = toJSON(json);
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, data.optString(key));
        }
        return U8SDK.getInstance().getUser().callFunc(function, params);
    }

    @JavascriptInterface
    public boolean hasAreaList() {
        return U8SDK.getInstance().getUser().hasAreaList();
    }

    /**
     * The result comes as areaResult.
     */
    @JavascriptInterface
    public void getAreaListAndMatches() {
        U8SDK.getInstance().getUser().getAreaListAndMatches();
    }

    @JavascriptInterface
    public void setMatchArea(String areaKey) {
        U8SDK.getInstance().getUser().setMatchArea(areaKey);
    }

    @JavascriptInterface
    public void saveLang(String lang) {
        context.saveLang(lang);
    }

    /**
     * Downloads in the background the sound, db and story files of the last update check.
     */
    @JavascriptInterface
    public void startDownload() {
        new Thread(new Runnable() {
            public void run() {
                context.startDownload(UpdateUtil.soundAndDbList.toString(), "0");
            }
        }).start();
    }

    /**
     * json: an array of paths under the game folder.
     */
    @JavascriptInterface
    public void deleteRes(String json) {
        ArrayList<String> deleteResList = new ArrayList<String>();
        try {
            JSONArray paths = new JSONArray(json);
            for (int i = 0; i < paths.length(); i++) {
                deleteResList.add(paths.getString(i));
            }
        } catch (JSONException e) {
            Log.e(CommonUtil.GAME_TAG, "deleteRes: not a JSON array: " + json);
        }
        context.deleteRes(deleteResList);
    }

    @JavascriptInterface
    public String getDownloadContent() {
        return context.getDownloadContent();
    }

    @JavascriptInterface
    public void reloadGame() {
        context.reloadGame();
    }

    @JavascriptInterface
    public void removeLoadingView() {
        context.removeLoadingView();
    }
}
