package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.sybevio.app.sdk.plugin.PoolPluginHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.NBPlatform;
import standin.PoolServer;
import standin.StandInServer;
import testsupport.Loop;

/** The Pool tests' shared steps: a new game activity, init through NB's agreement, a Passport login. */
final class PoolGame {
    /** The init listener's calls, as "code:message". */
    static final List<String> callbacks = new CopyOnWriteArrayList<>();

    private static final String[][] SINGLETONS = {{"com.belsano.main.BELSANO", "sInstance"},
            {"com.belsano.main.NB", "sInstance"}, {"com.belsano.main.Passport", "sInstance"},
            {"com.belsano.main.PassportLeftPop", "leftPop"}, {"com.belsano.main.NBFloatView", "sInstance"},
            {"com.sybevio.app.sdk.PoolProxyChannel", "sInstance"}, {"com.sybevio.app.sdk.plugin.PoolPluginHandler", "sInstance"},
            {"com.sybevio.app.sdk.plugin.PoolProxyPlugin", "sInstance"}, {"com.sybevio.app.sdk.framework.h5.PoolH5Interface", "sInstance"}};

    private PoolGame() {
    }

    /** The game's listeners in one: each result is kept as "kind:value". */
    static class Results extends CopyOnWriteArrayList<String> implements PoolLoginListener, PoolPayListener,
            PoolLogoutListener, PoolExitListener, PoolRoleListener, PoolExpansionListener, PoolExitDialogListener {
        @Override
        public void onLoginSuccess(PoolLoginInfo info) {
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
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        PoolSdkHelper.hasInit = false;
        PoolSdkHelper.context = null;
        PoolSdkHelper.gameProxy = null;
        PoolSdkHelper.mCallBackListener = null;
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** PoolSdkHelper.init as a game calls it, NB's first-run agreement agreed, until code 11. */
    static void init(Activity activity) {
        PoolSdkHelper.init(activity, (code, msg) -> callbacks.add(code + ":" + msg));
        agree();
    }

    /** Agrees to NB's first-run agreement, then waits for code 11. */
    static void agree() {
        Dialog agreement = shown("nb_agree_checkbox");
        ((CheckBox) view(agreement, "nb_agree_checkbox")).setChecked(true);
        view(agreement, "btn_determine").performClick();
        Loop.until(() -> callbacks.contains("11:初始化成功"));
    }

    /** PoolSdkHelper.login through the Passport login screen's quick register; the new account's openID. */
    static String login(Results results) {
        NBPlatform.events.remove("/belsano/user-login");
        PoolSdkHelper.login("custom", results);
        view(shown("tv_q_reg"), "tv_q_reg").performClick();
        // NB shows the new account's image after a quick register; it is closed once NB's login check is done.
        Dialog accountImage = shown("btn_user");
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/user-login"));
        view(accountImage, "btn_cancel").performClick();
        String openId = NBPlatform.events.get("/belsano/user-login").get("pf_uid");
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

    /** The newest showing dialog that holds the view of this id, once there is one. */
    static Dialog shown(String id) {
        Dialog[] found = new Dialog[1];
        Loop.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && view(dialog, id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /** Waits until the Pool server has a report with this key and value, and returns it. */
    static Map<String, String> report(String key, String value) {
        Loop.until(() -> PoolServer.reports.stream().anyMatch(r -> value.equals(r.get(key))));
        return PoolServer.reports.stream().filter(r -> value.equals(r.get(key))).findFirst().get();
    }
}
