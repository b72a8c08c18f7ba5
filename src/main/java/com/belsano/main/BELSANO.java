/*
 * Connects a game to a shared NB backend and a channel Passport SDK, and reports login, role and
 * payment events to up to three attribution SDKs. Init runs NB initBefore, then Passport sdkInit,
 * then NB initAfter. Login runs NB loginBefore, then Passport login, then NB loginAfter, which is
 * reached through the listener given to sdkInit. Every reply to the game goes through the static
 * NBResult stored by registerListener, using codes 100/101 for init, 200/201 for login, 300/301
 * for pay, 400 for logout and 500 for exit. Flags set by the statistics init methods decide which
 * SDKs later calls report to.
 */
package com.belsano.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.nbhjq.permissions.OnPermission;
import com.nbhjq.permissions.XXPermissions;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.msa.NBMsa;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.toast.ToastUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton facade; login, pay, logout and exit call sGameNBResult directly, so init (which
 * registers it) must run first or those calls hit a null listener.
 */
public class BELSANO implements BELSANOInterface {

    private final static String TAG = "BELSANO";

    /**
     * Holds the same object as sContext; only the Toutiao pause and resume calls read it.
     */
    private Context context;
    // sdk初始化单例
    private static BELSANO sInstance;
    //游戏的SDKResult
    private static NBResult sGameNBResult;
    // 游戏的Activity
    private static Activity sContext;

    //是否初始化
    private boolean isInit = false;
    //是否执行登录
    private boolean isLogin = false;

    // 是否开启头条统计
    private boolean isOpenTt = false;

    // 是否开启广点通统计
    private boolean isOpenGDT = false;
    // 是否开启快手统计
    private boolean isOpenKS = false;

    private BELSANO() {
    }

    /**
     * 单例模式实例化SDK
     */
    public static synchronized BELSANO getInstance() {
        // The method is already synchronized, so only one thread at a time can reach the creation
        // here.
        if (sInstance == null) {
            synchronized (BELSANO.class) {
                if (sInstance == null) {
                    sInstance = new BELSANO();
                }
            }
        }
        return sInstance;
    }


    /**
     * 注册相关监听[同步]
     *
     * @param context:        游戏activity
     * @param gameNBResult 游戏的结果回调
     */
    @Override
    public void registerListener(Context context, NBResult gameNBResult) {
        // The cast requires an Activity; any other Context throws ClassCastException here.
        sContext = (Activity) context;
        sGameNBResult = gameNBResult;
        this.context = context;
    }



    /**
     * 渠道SDK-Application初始化（必须）
     */
    @Override
    public void NBApplicationInit(Context context) {
        // Application-stage setup; GDT is started here, so isOpenGDT can be true before the game
        // calls init.
        NBMsa.MsaInit(context, true);

        BELSANOApplicationMethods.init(context);

        PassportOneLogin.init(context);
        statisticsApplicationInit(context);
    }

    /**
     * SDK-初始化
     */
    @Override
    public void init(Context context, NBResult gameNBResult) {
        Log.d(TAG, "初始化ing");
        // On a repeat call only the given callback gets 100 with the current pfid; the stored
        // listener is not replaced.
        if (NB.getInstance().isInitEnd()) {
            NBUtils.log(TAG, "!!!重复初始化!!!");
            Map<String, String> result = new HashMap<>();
            result.put("pfid", NB.getInstance().getPFid());
            gameNBResult.onResult(100, result);
            return;
        }
        // Must run before initBefore, because its callback and everything after it use
        // sGameNBResult and sContext.
        registerListener(context, gameNBResult);
        NB.getInstance().initBefore(sContext, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // 102 from initBefore means continue; any other code becomes 101 carrying the
                // backend's result map.
                if (nbResultCode != 102) {
                    sGameNBResult.onResult(101, result);
                } else {
                    initPFSDK();
                }
            }
        });
    }

    /**
     * 渠道SDK初始化
     */
    private void initPFSDK() {
        Log.d(TAG, "开始初始化渠道SDK");
        // Toutiao and Kuaishou start here, before the channel SDK, and need sContext from
        // registerListener.
        statisticsInit();
        // This listener remains the channel's callback for later events: 100 ends init, 200 is a
        // finished channel login, 300/301 are payment outcomes forwarded unchanged, and any other
        // code is ignored.
        Passport.getInstance().sdkInit(sContext, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> data) {
                switch (nbResultCode) {
                    case 100:
                        initFinish();
                        break;
                    case 101:
                        sGameNBResult.onResult(101, data);
                        break;
                    case 200:
                        // The channel's uid is passed on to loginAfter under the key openid,
                        // alongside its token.
                        String pf_uid = data.get("uid");
                        Map<String, String> pf_params = new HashMap<>();
                        pf_params.put("openid", pf_uid);
                        pf_params.put("token", data.get("token"));
                        loginFinish(pf_params);
                        break;
                    case 300:
                        sGameNBResult.onResult(300, data);
                        break;
                    case 301:
                        sGameNBResult.onResult(301, data);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 渠道SDK初始化结束
     */
    private void initFinish() {
        NB.getInstance().initAfter(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // Only 100 counts as success; any other code gives the game 101 with
                // DEFAULT_RESULT rather than the backend's data.
                if (nbResultCode == 100) {
                    Map<String, String> initResult = new HashMap<>();
                    initResult.put("pfid", NB.getInstance().getPFid());
                    sGameNBResult.onResult(100, initResult);
                    Log.d(TAG, "初始化成功,版本号为：" + BELSANO.getInstance().getSDKVersion() + "(" + NB.getInstance().getPFid() + ")");
                    isInit = true;
                    // Starts a login that was requested while init was still running.
                    if (isLogin) {
                        loginPF();
                    }
                } else {
                    Log.d(TAG, "初始化失败，版本号为：" + BELSANO.getInstance().getSDKVersion() + "(" + NB.getInstance().getPFid() + "/" + nbResultCode + ")");
                    sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                }
            }
        });
    }

    /**
     * SDK-登录
     */
    @Override
    public void login() {
        Log.d(TAG, "登录ing");
        // When already logged in, the game gets 200 again with the stored uid and token and no new
        // login starts.
        if (NB.getInstance().isLogined()) {
            ToastUtil.showShortToastCenter("帐号已登录");
            Map<String, String> loginResult = new HashMap<>();
            loginResult.put("pfUid", NB.getInstance().getPFUid());
            loginResult.put("pfToken", NB.getInstance().getNBToken());
            sGameNBResult.onResult(200, loginResult);
            return;
        }
        NB.getInstance().loginBefore(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> data) {
                // 202 means go ahead; before init completes, the request is only flagged, and the
                // game's 200/201 comes later through initFinish, loginPF and the sdkInit listener.
                if (nbResultCode == 202) {
                    if (isInit) {
                        loginPF();
                    } else {
                        NBUtils.log(TAG, "初始化未完成，等待初始化成功后再登录，等待中。。。");
                        isLogin = true;
                    }
                } else {
                    // Any code other than 202 fails the login with 201.
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }
            }
        });
    }

    /**
     * 渠道SDK登录
     */
    private void loginPF() {
        Log.d(TAG, "渠道SDK登录ing");
        // 登录渠道账号sdk
        Passport.getInstance().login();
        // READ_PHONE_STATE is requested after the channel login starts, and only when
        // ConstSDK.IS_OPEN_PERMISSION is set.
        if (ConstSDK.IS_OPEN_PERMISSION) {
            requestPermission(sContext, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * 渠道SDK登录完成后的回调
     */
    private void loginFinish(Map<String, String> pf_params) {
        Log.d(TAG, "loginFinish 登录中...");
        NB.getInstance().loginAfter(pf_params, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> data) {
                // Login statistics are sent only after NB confirms 200; the game gets the uid and
                // token returned by NB as pfUid and pfToken.
                if (nbResultCode == 200) {
                    statisticsLogin();
                    Map<String, String> loginResult = new HashMap<>();
                    loginResult.put("pfUid", data.get("uid"));
                    loginResult.put("pfToken", data.get("token"));
                    sGameNBResult.onResult(200, loginResult);
                    Log.d(TAG, "登录成功(*^▽^*)");
                } else {
                    Log.d(TAG, "loginFinish 登录失败o(╥﹏╥)o");
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }
            }
        });
    }


    /**
     * 注销帐号
     */
    @Override
    public void logout() {
        Log.d(TAG, "注销帐号");
        // Uid and token are read before NB and Passport log out, so the 400 reply names the
        // account that was logged out.
        Map<String, String> logoutResult = new HashMap<>();
        logoutResult.put("pfUid", NB.getInstance().getPFUid());
        logoutResult.put("pfToken", NB.getInstance().getNBToken());
        NB.getInstance().logout();
        Passport.getInstance().logout();
        sGameNBResult.onResult(400, logoutResult);
    }

    /**
     * 切换帐号
     */
    @Override
    public void switchAccount() {
        Log.d(TAG, "切换帐号");
        // The game receives 400 from logout and then the normal 200 or 201 from the new login
        // flow.
        logout();
        login();
    }

    /**
     * 数据接口
     */
    @Override
    public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
        // Forwards to NB, then reports role data to the statistics SDKs using the values NB now
        // holds.
        NBUtils.log(TAG, "submitServerAndRole:" + submitType + "," + info.toString());
        NB.getInstance().submitServerAndRole(submitType, info);
        toDataChannel(submitType);
    }

    /**
     * 数据接口
     */
    public void submitServerAndRole(Map<String, String> info) {
        NBUtils.log(TAG, "submitServerAndRole:" + info.toString());
        // Always submitted as ENTER_GAME, but toDataChannel receives null instead of a type.
        NB.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, info);
        toDataChannel(null);
    }

    /**
     * 数据接口[渠道数据接口]
     */
    private void toDataChannel(NBServerRoleSubmitTypes submitType) {
        // Values are read back from NB after the submit, so the reports use what NB stored, not
        // the raw map.
        String serverId = NB.getInstance().getServerId();
        String serverName = NB.getInstance().getServerName();
        String roleId = NB.getInstance().getRoleId();
        String roleName = NB.getInstance().getRoleName();
        String roleLevel = NB.getInstance().getRoleLevel();
        String roleCreateTime = NB.getInstance().getRoleCreateTime();

        // Runs for every submit type; empty role name or level skips the matching report.
        statisticsData(roleName, roleLevel,serverName);

        if (submitType != null) {
            submitType.ordinal();
        } else {
            if (!serverId.equals("") && !serverName.equals("") && !roleId.equals("") && !roleName.equals("") && !roleLevel.equals("")) {
                roleCreateTime.equals("");
            }
        }
    }

    /**
     * 支付接口
     */
    @Override
    public void pay(NBPayInfo payInfo) {
        Log.d(TAG, "支付ing [若无法唤出支付，请检查数据接口是否调用]");
        NBUtils.log(TAG, "支付:" + payInfo.toString());
        // Not logged in: only a toast, and the game gets no pay callback.
        if (!NB.getInstance().isLogined()) {
            ToastUtil.showShortToastCenter("请先登录帐号");
            NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
            return;
        }
        // A non-zero TEST_AMOUNT_CP replaces the game's amount before the order reaches NB.
        if (ConstSDK.TEST_AMOUNT_CP != 0) {
            payInfo.setOrderAmount(ConstSDK.TEST_AMOUNT_CP);
        }
        // While NB reports a payment in progress, a second call only shows a toast and gets no
        // callback.
        if (NB.getInstance().isPaying()) {
            ToastUtil.showShortToastCenter("支付正在进行");
            NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
        } else {
            NB.getInstance().pay(payInfo, new NBResult() {
                @Override
                public void onResult(int nbResultCode, Map<String, String> result) {
                    String sdkOrderId = result.get("sdkOrderId");
                    String sdkGoodsId = result.get("sdkGoodsId");
                    String sdkOrderAmount = result.get("sdkOrderAmount");

                    Map<String, String> gamePayResult = new HashMap<>();
                    // Every reply to the game carries only cpOrderId.
                    gamePayResult.put("cpOrderId", payInfo.getCpOrderId());

                    switch (nbResultCode) {
                        case 302://唤起渠道支付
                            // The channel's outcome arrives through the sdkInit listener as 300 or
                            // 301, not through this callback.
                            Passport.getInstance().pay(sdkOrderId, payInfo.getCpOrderId(), sdkGoodsId);
                            break;
                        // 304 is a completed payment: the game gets 300, then statistics are sent
                        // with NB's goods id, order id and amount.
                        case 304:
                            NBUtils.log(TAG, "支付成功:" + gamePayResult.get("cpOrderId"));
                            sGameNBResult.onResult(300, gamePayResult);
                            statisticsPay(payInfo, sdkOrderAmount, sdkGoodsId, sdkOrderId);
                            break;
                        // 303 is a failed order creation; the game gets 301 as for any other
                        // unknown code.
                        case 303:
                            ToastUtil.showShortToastCenter("订单创建失败，请稍候再试.");
                            sGameNBResult.onResult(301, gamePayResult);
                            break;
                        default:
                            sGameNBResult.onResult(301, gamePayResult);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 退出游戏接口
     */
    @Override
    public void exit() {
        Log.d(TAG, "退出游戏");
        NB.getInstance().exit();
        sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
    }

    @Override
    public boolean isExitGame() {
        // Always false.
        return false;
    }

    /**
     * Lifecycle callbacks forward to NB; only onPause and onResume also reach the statistics SDKs.
     */
    @Override
    public void onStart() {
        NB.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        NB.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        // NB is notified before the statistics SDKs.
        NB.getInstance().onPause();
        statisticsOnPause();
    }

    @Override
    public void onResume() {
        NB.getInstance().onResume();
        statisticsOnResume();
    }

    @Override
    public void onStop() {
        NB.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        NB.getInstance().onDestroy();
    }

    @Override
    public void finish() {
        NB.getInstance().finish();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        NB.getInstance().onNewIntent(newIntent);
    }

    @Override
    public void onAttachedToWindow() {
        NB.getInstance().onAttachedToWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NB.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NB.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        NB.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        NB.getInstance().onSaveInstanceState(outBundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NB.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * sdk版本号
     */
    public String getSDKVersion() {
        return ConstNB.VERSION;
    }

    /**
     * 请求权限
     */
    public void requestPermission(Activity context, String... permission) {
        // Does nothing when the permission is already held; constantRequest asks again after a
        // denial until the user grants or permanently refuses, and the results are only logged.
        if (!XXPermissions.hasPermission(context, permission)) {
            XXPermissions.with(sContext)
                    // 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
                    .constantRequest()
                    .permission(permission)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            // all is false when only part of the requested list was granted.
                            if (all) {
                                Log.d(TAG, "所有权限已获取");
                            } else {
                                Log.d(TAG, "部份权限申请被永久拒绝");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            // Only a permanent refusal is logged; a plain denial is left to
                            // constantRequest.
                            if (never) {
                                Log.d(TAG, "权限申请被永久拒绝，需要手动授予权限");
                            }
                        }
                    });
        }
    }

    /**
     * GDT starts only when both ID and key are non-empty; if init throws, the exception is logged
     * and isOpenGDT stays false.
     */
    private void statisticsApplicationInit(Context context) {
        try {
            if (!ConstSDK.GDT_ID.equals("") && !ConstSDK.GDT_KEY.equals("")) {
                GDTAction.init(context, ConstSDK.GDT_ID, ConstSDK.GDT_KEY);
                isOpenGDT = true;
                Log.d(TAG, "gdt初始化成功：" + ConstSDK.GDT_ID);
            }
        } catch (Exception e) {
            Log.d(TAG, "广点通初始化异常：" + ConstSDK.GDT_ID);
        }
    }

    /**
     * Toutiao starts only for an app id that is neither empty nor "0", and uses the UUID from
     * NBUtils.getSPUuid as its user id.
     */
    private void statisticsInit() {
        try {
            if (!ConstSDK.TOUTIAO_APP_ID.equals("") && !ConstSDK.TOUTIAO_APP_ID.equals("0")) {
                final InitConfig config = new InitConfig(ConstSDK.TOUTIAO_APP_ID, ConstSDK.PF_KEY_TO_BELSANO);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAutoStart(true);
                AppLog.init(sContext, config);
                AppLog.setUserUniqueID(NBUtils.getSPUuid(sContext));
                isOpenTt = true;
                Log.d(TAG, "头条初始化成功：" + ConstSDK.TOUTIAO_APP_ID);
            }
        } catch (Exception e) {
            Log.d(TAG, "头条初始化异常：" + ConstSDK.TOUTIAO_APP_ID);
        }


        //快手
        try {
            // Kuaishou needs an id that is neither empty nor "0" and a non-empty app name; each
            // SDK has its own try, so one failure leaves the other running.
            if (!ConstSDK.KS_ID.equals("") && !ConstSDK.KS_ID.equals("0") && !ConstSDK.KS_APP_NAME.equals("")) {

                TurboAgent.init(TurboConfig.TurboConfigBuilder
                        .create(sContext)
                        .setAppId(ConstSDK.KS_ID)
                        .setAppName(ConstSDK.KS_APP_NAME)
                        .setAppChannel("cm")
                        .setEnableDebug(true)
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID() {
                                return NBMsa.getOAID(sContext);
                            }
                        }).build());
                isOpenKS = true;
                Log.d(TAG, "ks初始化");
            }
        } catch (Exception e) {
            Log.d(TAG, "快手初始化异常");
        }
    }

    /**
     * The login is reported to each SDK as a register or login event, and each call has its own
     * try so one exception does not skip the rest.
     */
    private void statisticsLogin() {
        try {
            if (isOpenTt) {
                GameReportHelper.onEventRegister("cm", true);
                Log.d(TAG, "头条登录统计OK");
            }
        } catch (Exception e) {
            Log.d(TAG, "头条登录异常");
        }

        try {

            if (isOpenGDT) {
                ActionUtils.onLogin("cm_login", true);
                Log.d(TAG, "广点通登录统计OK");

            }
        } catch (Exception e) {
            Log.d(TAG, "广点通登录统计异常");
        }

        try {
            if (isOpenKS) {
                TurboAgent.onRegister();
                Log.d(TAG, "快手通登录统计OK");
            }
        } catch (Exception e) {
            Log.d(TAG, "快手登录时异常");
        }
    }

    /**
     * GDT create-role receives the server name while Kuaishou receives the role name; a level such
     * as "12" is parsed as an int, and a non-numeric level throws inside the try, skipping both
     * level reports with no log.
     */
    private void statisticsData(String roleName, String roleLevel,String serverName) {
        // Both calls share one try, so an exception from the GDT call also skips the Kuaishou
        // call.
        if (!roleName.equals("")) {
            try {
                if (isOpenGDT) {
                    ActionUtils.onCreateRole(serverName);
                }
                if (isOpenKS) {
                    TurboAgent.onGameCreateRole(roleName);
                }
            } catch (Exception e) {
            }
        }
        if (!roleLevel.equals("")) {
            try {
                if (isOpenGDT) {
                    ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel));
                }
                if (isOpenKS) {
                    TurboAgent.onGameUpgradeRole(Integer.parseInt(roleLevel));
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * With PAY_REAL_AMOUNT at 0 the amount comes from NB's string: for "650", Toutiao gets 650 /
     * 100 = 6 by integer division, GDT gets 650, and Kuaishou gets 6.5; a non-zero PAY_REAL_AMOUNT
     * replaces all three, and a missing or non-numeric amount throws and is only logged.
     */
    private void statisticsPay(NBPayInfo payInfo, String sdkOrderAmount, String sdkGoodsId, String sdkOrderId) {
        try {

            if (isOpenTt) {
                GameReportHelper.onEventPurchase(
                        "goods",
                        sdkGoodsId,
                        sdkOrderId,
                        1,
                        "cm",
                        "¥",
                        true,
                        ConstSDK.PAY_REAL_AMOUNT == 0 ? Integer.parseInt(sdkOrderAmount) / 100 : ConstSDK.PAY_REAL_AMOUNT);
                Log.d(TAG, "头条支付统计OK");

            }
        } catch (Exception e) {
            Log.d(TAG, "头条支付统计异常");
        }

        try {
            if (isOpenGDT) {

                ActionUtils.onPurchase(
                        "cm",
                        payInfo.getGoodsName(),//商品名称
                        payInfo.getGoodsId(),//商品ID
                        1,//商品数量
                        "",
                        "CNY",
                        ConstSDK.PAY_REAL_AMOUNT == 0 ? Integer.parseInt(sdkOrderAmount) : ConstSDK.PAY_REAL_AMOUNT,
                        true);
                Log.d(TAG, "广点通支付统计OK");
            }
        } catch (Exception e) {
            Log.d(TAG, "广点通支付统计异常");
        }

        try {
            if (isOpenKS) {
            TurboAgent.onPay(ConstSDK.PAY_REAL_AMOUNT == 0 ? Double.parseDouble(sdkOrderAmount) / 100 : ConstSDK.PAY_REAL_AMOUNT);
                Log.d(TAG, "快手支付统计OK");

            }

        } catch (Exception e) {
            Log.d(TAG, "快手支付统计事件异常");
        }
    }

    /**
     * Toutiao gets the context field and Kuaishou gets sContext, which hold the same object; both
     * share one try, so a Toutiao exception skips Kuaishou.
     */
    private void statisticsOnPause() {
        try {
            if (isOpenTt) {
                AppLog.onPause(context);
                Log.d(TAG, "头条 onPause");

            }
            if (isOpenKS) {
                TurboAgent.onPagePause(sContext);
                Log.d(TAG, "快手 onPause");

            }
        } catch (Exception e) {
            Log.d(TAG, "统计onPause异常");
        }
    }

    private void statisticsOnResume() {
        try {
            if (isOpenTt) {
                AppLog.onResume(context);
                Log.d(TAG, "头条 onResume");

            }
            if (isOpenGDT) {
                // On API 23 and later, where dangerous permissions are granted at runtime,
                // READ_PHONE_STATE is requested again on each resume while it is missing; the
                // result is not handled.
                if (Build.VERSION.SDK_INT >= 23 && !XXPermissions.hasPermission(sContext, Manifest.permission.READ_PHONE_STATE)) {
                    XXPermissions.with(sContext)
                            // 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
                            .constantRequest()
                            .permission(Manifest.permission.READ_PHONE_STATE)
                            .request(null);
                }

                // START_APP is logged on every resume while GDT is open, not only on first launch.
                GDTAction.logAction("START_APP");
                Log.d(TAG, "广点通onResume");
            }
            if (isOpenKS) {
                TurboAgent.onPageResume(sContext);
                Log.d(TAG, "快手onResume");

            }
        } catch (Exception e) {
            Log.d(TAG, "统计onResume异常");
        }
    }
}
