package com.sybevio.app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;
import com.belsano.main.PassportLeftPop;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The channel proxy: the channel is the NB SDK (BELSANO). BELSANO sends every result to the one
 * NBResult it was given, which hands it to the Pool listener for that code.
 */
public class PoolProxyChannel extends PoolProxy {
    /** poolSdkCallBack codes: init finished, init failed. */
    private static final int CODE_INIT_SUCCESS = 11;
    private static final int CODE_INIT_FAILED = 12;

    private static PoolProxyChannel sInstance;

    /** NB's pay results carry only the cpOrderId, so each pay's custom and listener are kept by it. */
    private final Map<String, String> mPayCustoms = new HashMap<>();
    private final Map<String, PoolPayListener> mPayListeners = new HashMap<>();
    /** The last login's token: the plugin takes it with the login's openId. */
    private String mLoginToken;

    private final NBResult mNBResult = new NBResult() {
        @Override
        public void onResult(int nbResultCode, Map<String, String> result) {
            switch (nbResultCode) {
                case 100:
                    if (callBackListener != null) {
                        callBackListener.poolSdkCallBack(CODE_INIT_SUCCESS, "初始化成功");
                    }
                    break;
                case 101:
                    if (callBackListener != null) {
                        callBackListener.poolSdkCallBack(CODE_INIT_FAILED, "初始化失败");
                    }
                    break;
                case 200:
                    PoolLoginInfo poolLoginInfo = new PoolLoginInfo();
                    poolLoginInfo.setOpenID(result.get("pfUid"));
                    mLoginToken = result.get("pfToken");
                    poolLoginInfo.setToken(mLoginToken);
                    loginListener.onLoginSuccess(poolLoginInfo);
                    break;
                case 201:
                    loginListener.onLoginFailed("登录失败");
                    break;
                case 300:
                    mPayListeners.remove(result.get("cpOrderId")).onPaySuccess(mPayCustoms.remove(result.get("cpOrderId")));
                    break;
                case 301:
                    mPayListeners.remove(result.get("cpOrderId")).onPayFailed(mPayCustoms.remove(result.get("cpOrderId")), "支付失败");
                    break;
                case 400:
                    // Sent by a switch of account too; the game may have set no logout listener.
                    if (logoutListener != null) {
                        logoutListener.onLogoutSuccess();
                    }
                    break;
                case 500:
                    exitListener.onExitGame();
                    break;
                default:
                    break;
            }
        }
    };

    private PoolProxyChannel() {
    }

    public static synchronized PoolProxyChannel getInstance() {
        if (sInstance == null) {
            sInstance = new PoolProxyChannel();
        }
        return sInstance;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    /**
     * The game's create event when it starts init with its saved state.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        activityOnCreate(activity, savedInstanceState);
    }

    /**
     * BELSANO's results reach this proxy from now on, and its screens use this activity.
     */
    @Override
    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
        BELSANO.getInstance().registerListener(activity, mNBResult);
    }

    /**
     * BELSANO's init ends later (100 or 101), so hasInit is set as it starts: the helper's own
     * init message then stays silent and code 11 comes from the 100.
     */
    @Override
    public void onCreate(Activity activity) {
        PoolSdkHelper.hasInit = true;
        BELSANO.getInstance().init(activity, mNBResult);
    }

    @Override
    public void login(Activity activity, String paramCustom) {
        BELSANO.getInstance().login();
    }

    /**
     * The Pool amount is in yuan; NB's order amount is in fen.
     */
    @Override
    public void pay(Activity activity, PoolPayInfo poolPayInfo) {
        mPayCustoms.put(poolPayInfo.getCpOrderID(), poolPayInfo.getCustom());
        mPayListeners.put(poolPayInfo.getCpOrderID(), payListener);
        NBPayInfo payInfo = new NBPayInfo();
        payInfo.setCpOrderId(poolPayInfo.getCpOrderID());
        payInfo.setGoodsId(poolPayInfo.getProductID());
        payInfo.setGoodsName(poolPayInfo.getProductName());
        payInfo.setGoodsDesc(poolPayInfo.getProductDesc());
        payInfo.setOrderAmount(new BigDecimal(poolPayInfo.getAmount()).movePointRight(2).intValue());
        payInfo.setCpExtra(poolPayInfo.getCustom());
        BELSANO.getInstance().pay(payInfo);
    }

    /**
     * Call type 2 is a new role and 3 a level up; any other type enters the game.
     */
    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        NBServerRoleSubmitTypes submitType = NBServerRoleSubmitTypes.ENTER_GAME;
        if ("2".equals(poolRoleInfo.getCallType())) {
            submitType = NBServerRoleSubmitTypes.CREATE_ROLE;
        } else if ("3".equals(poolRoleInfo.getCallType())) {
            submitType = NBServerRoleSubmitTypes.LEVEL_UP;
        }
        Map<String, String> info = new HashMap<>();
        info.put("serverId", poolRoleInfo.getServerID());
        info.put("serverName", poolRoleInfo.getServerName());
        info.put("roleId", poolRoleInfo.getRoleID());
        info.put("roleName", poolRoleInfo.getRoleName());
        info.put("roleLevel", poolRoleInfo.getRoleLevel());
        BELSANO.getInstance().submitServerAndRole(submitType, info);
    }

    @Override
    public boolean hasLogout() {
        return true;
    }

    @Override
    public void logout(Activity activity) {
        BELSANO.getInstance().logout();
    }

    @Override
    public boolean hasSwitchAccount() {
        return true;
    }

    @Override
    public void switchAccount(Activity activity) {
        BELSANO.getInstance().switchAccount();
    }

    @Override
    public void exitGame(Activity activity) {
        BELSANO.getInstance().exit();
    }

    /**
     * The NB user centre (the float ball's sidebar): NB builds it after a login when its pop is
     * switched on.
     */
    @Override
    public boolean hasChannelCenter(Activity activity) {
        return PassportLeftPop.getInstance().getContentView() != null;
    }

    @Override
    public void openChannelCenter(Activity activity) {
        if (hasChannelCenter(activity)) {
            PassportLeftPop.getInstance().showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
        }
    }

    @Override
    public void onStart(Activity activity) {
        BELSANO.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        BELSANO.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        BELSANO.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        BELSANO.getInstance().onPause();
    }

    @Override
    public void onStop(Activity activity) {
        BELSANO.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        BELSANO.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BELSANO.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BELSANO.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        BELSANO.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        BELSANO.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BELSANO.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
