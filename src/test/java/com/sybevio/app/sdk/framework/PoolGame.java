package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.sybevio.app.sdk.plugin.PoolPluginHandler;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PoolServer;
import standin.StandInServer;
import testsupport.Loop;
import testsupport.Sdk;

/** The Pool tests' shared steps: a new game activity, init through NB's agreement, a Passport login. */
final class PoolGame {
    /** The init listener's calls, as "code:message". */
    static final List<String> callbacks = new CopyOnWriteArrayList<>();

    private PoolGame() {
    }

    /** The game's listeners in one: each result is kept as "kind:value", and the login's token apart. */
    static class Results extends CopyOnWriteArrayList<String> implements PoolLoginListener, PoolPayListener,
            PoolLogoutListener, PoolExitListener, PoolRoleListener, PoolExpansionListener, PoolExitDialogListener {
        /** The last login's token. */
        String token;

        @Override
        public void onLoginSuccess(PoolLoginInfo info) {
            token = info.getToken();
            add("login:" + info.getOpenID());
        }

        @Override
        public void onLoginFailed(String errorMsg) {
            add("loginFailed:" + errorMsg);
        }

        @Override
        public void onPaySuccess(String custom) {
            add("paid:" + custom);
        }

        @Override
        public void onPayFailed(String custom, String errorMsg) {
            add("payFailed:" + custom + ":" + errorMsg);
        }

        @Override
        public void onLogoutSuccess() {
            add("logout");
        }

        @Override
        public void onExitGame() {
            add("exit");
        }

        @Override
        public void onRoleDataSuccess(String custom) {
            add("role:" + custom);
        }

        void await(String result) {
            Loop.until(() -> contains(result));
        }
    }

    /** A new activity, with the SDK singletons, the Pool helper's state and the server's record reset. */
    static FragmentActivity activity() throws Exception {
        StandInServer.start();
        PoolServer.reports.clear();
        callbacks.clear();
        Sdk.reset("com.belsano.main.BELSANO", "com.belsano.main.NB", "com.belsano.main.Passport", "com.belsano.main.PassportLeftPop",
                "com.belsano.main.NBFloatView", "com.sybevio.app.sdk.PoolProxyChannel", "com.sybevio.app.sdk.plugin.PoolPluginHandler",
                "com.sybevio.app.sdk.plugin.PoolProxyPlugin", "com.sybevio.app.sdk.framework.h5.PoolH5Interface");
        PoolSdkHelper.hasInit = false;
        PoolSdkHelper.context = null;
        PoolSdkHelper.gameProxy = null;
        PoolSdkHelper.mCallBackListener = null;
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** PoolSdkHelper.init as a game calls it, until NB's first-run agreement shows. */
    static void initToAgreement(Activity activity) {
        PoolSdkHelper.init(activity, (code, msg) -> callbacks.add(code + ":" + msg));
        Sdk.awaitWith("nb_agree_checkbox");
    }

    /** PoolSdkHelper.init as a game calls it, NB's first-run agreement agreed, until code 11. */
    static void init(Activity activity) {
        initToAgreement(activity);
        agree();
    }

    /** Agrees to NB's first-run agreement, then waits for code 11. */
    static void agree() {
        Sdk.agree();
        Loop.until(() -> callbacks.contains("11:初始化成功"));
    }

    /** PoolSdkHelper.login through the Passport login screen's quick register; the new account's openID. */
    static String login(Results results) {
        String openId = Sdk.quickRegister(() -> PoolSdkHelper.login("custom", results));
        results.await("login:" + openId);
        return openId;
    }

    /** A role of server 1 with the given call type and level 10. */
    static PoolRoleInfo role(String callType) {
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType(callType);
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("10");
        role.setServerID("s1");
        role.setServerName("server 1");
        role.setCustom("role custom");
        return role;
    }

    static PoolPayInfo payInfo() {
        PoolPayInfo info = new PoolPayInfo();
        info.setAmount("6");
        info.setProductID("gem60");
        info.setProductName("60 gems");
        info.setProductDesc("gems");
        info.setCpOrderID("cp" + System.nanoTime());
        info.setCustom("pay custom");
        return info;
    }

    static void setSwitch(String state, int value) throws Exception {
        Field field = PoolPluginHandler.class.getDeclaredField(state);
        field.setAccessible(true);
        field.setInt(PoolPluginHandler.getInstance(), value);
    }

    /** Waits until the Pool server has a report with this key and value, and returns it. */
    static Map<String, String> report(String key, String value) {
        Loop.until(() -> PoolServer.reports.stream().anyMatch(r -> value.equals(r.get(key))));
        return PoolServer.reports.stream().filter(r -> value.equals(r.get(key))).findFirst().get();
    }
}
