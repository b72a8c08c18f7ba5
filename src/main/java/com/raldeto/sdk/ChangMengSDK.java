package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolExitListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The ChangMeng channel: each call goes to the Pool framework's call of the same meaning, and the
 * Pool listeners' results go back to U8SDK.
 */
public class ChangMengSDK {
    /** Pool callback codes: the init finished; the area list and matches arrived, or failed. */
    private static final int CODE_INIT_SUCCESS = 11;
    private static final int CODE_AREA_SUCCESS = 13;
    private static final int CODE_AREA_FAILED = 14;

    private static ChangMengSDK instance;

    private String loginCustom = "";

    public static ChangMengSDK getInstance() {
        if (instance == null) {
            instance = new ChangMengSDK();
        }
        return instance;
    }

    public void initSDK(Map<String, String> params) {
        Log.i(CommonUtil.GAME_TAG, "ChangMengSDK initSDK " + params);
        PoolSdkHelper.init(U8SDK.getInstance().getContext(), new PoolSDKCallBackListener() {
            public void poolSdkCallBack(int code, String msg) {
                Log.i(CommonUtil.GAME_TAG, "poolSdkCallBack " + code + " " + msg);
                if (code == CODE_INIT_SUCCESS) {
                    U8SDK.getInstance().onInitSuccess();
                } else if (code == CODE_AREA_SUCCESS) {
                    U8SDK.getInstance().onAreaResult(msg);
                } else if (code == CODE_AREA_FAILED) {
                    result("areaFailed", "msg", msg);
                }
            }
        });
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            public void onLogoutSuccess() {
                result("logoutResult");
            }
        });
    }

    public void setupWithParams(String params) {
        loginCustom = params;
    }

    public void login(FragmentActivity activity) {
        PoolSdkHelper.login(loginCustom, new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                result("loginResult", "code", 0, "openID", poolLoginInfo.getOpenID(), "token", poolLoginInfo.getToken());
            }

            public void onLoginFailed(String errorMsg) {
                result("loginResult", "code", 1, "msg", errorMsg);
            }
        });
    }

    public void switchLogin() {
        PoolSdkHelper.switchAccount(U8SDK.getInstance().getContext());
    }

    public void logout() {
        PoolSdkHelper.logout(U8SDK.getInstance().getContext());
    }

    public void exitSDK() {
        PoolSdkHelper.exitGame(new PoolExitListener() {
            public void onExitGame() {
                U8SDK.getInstance().onExit();
            }
        });
    }

    public void pay(FragmentActivity activity, PayParams data) {
        PoolPayInfo payInfo = new PoolPayInfo();
        payInfo.setAmount(String.valueOf(data.getPrice()));
        payInfo.setProductID(data.getProductId());
        payInfo.setProductName(data.getProductName());
        payInfo.setProductDesc(data.getProductDesc());
        payInfo.setCpOrderID(data.getOrderID());
        payInfo.setCustom(data.getExtension());
        PoolSdkHelper.pay(payInfo, new PoolPayListener() {
            public void onPaySuccess(String paramCustom) {
                result("payResult", "code", 0, "custom", paramCustom);
            }

            public void onPayFailed(String paramCustom, String errorMsg) {
                result("payResult", "code", 1, "custom", paramCustom, "msg", errorMsg);
            }
        });
    }

    /**
     * The U8 data types become the Pool call types: "1" enter game, "2" create role, "3" level up.
     */
    public void submitExtraData(UserExtraData data) {
        String callType = "";
        switch (data.getDataType()) {
            case UserExtraData.TYPE_ENTER_GAME:
                callType = "1";
                break;
            case UserExtraData.TYPE_CREATE_ROLE:
                callType = "2";
                break;
            case UserExtraData.TYPE_LEVEL_UP:
                callType = "3";
                break;
        }
        PoolRoleInfo roleInfo = new PoolRoleInfo();
        roleInfo.setCallType(callType);
        roleInfo.setRoleID(data.getRoleID());
        roleInfo.setRoleName(data.getRoleName());
        roleInfo.setRoleLevel(data.getRoleLevel());
        roleInfo.setServerID(data.getServerID());
        roleInfo.setServerName(data.getServerName());
        roleInfo.setCustom(data.getExtension());
        PoolSdkHelper.submitRoleData(roleInfo, new PoolRoleListener() {
            public void onRoleDataSuccess(String paramCustom) {
                result("roleDataResult", "custom", paramCustom);
            }
        });
    }

    /**
     * Sends the event type with every field of the params that is set.
     */
    public void trackEvent(FragmentActivity activity, ReportParams params) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try {
            for (Field field : ReportParams.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(params);
                if (value != null && !field.getName().equals("eventType")) {
                    eventValue.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(CommonUtil.GAME_TAG, "trackEvent: " + e);
        }
        PoolSdkHelper.trackEvent(activity, params.getEventType(), eventValue);
    }

    public void showAccountCenter() {
        PoolSdkHelper.openChannelCenter();
    }

    public String callFunc(String function, Map params) {
        return PoolSdkHelper.callFunc(function, params);
    }

    /**
     * The game channel id of the Pool config.
     */
    public String getGameSubKey() {
        return PoolSdkHelper.getGameChannelId();
    }

    public boolean hasAreaList() {
        return PoolSdkHelper.hasAreaList();
    }

    public void getAreaListAndMatches(FragmentActivity activity) {
        PoolSdkHelper.getAreaListAndMatches(activity);
    }

    public void setMatchArea(FragmentActivity activity, String areaKey) {
        PoolSdkHelper.setMatchArea(activity, areaKey);
    }

    /**
     * Hands U8SDK a result for the page, its data the JSON object of the key and value pairs.
     */
    private static void result(String action, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        U8SDK.getInstance().onResult(action, new JSONObject(data).toString());
    }
}
