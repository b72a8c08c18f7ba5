package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResult;
import com.belsano.ui.dialog.PromptDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.NBPlatform;
import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;
import testsupport.Sdk;

/**
 * The game's side of the NB SDK: a fresh SDK and activity per test with the terms agreed, the results the game gets,
 * and the steps through the Passport screens by their id names.
 */
abstract class NBGame extends Sdk {
    static final String PASSWORD = "secret1";
    private static final Random RANDOM = new Random();
    final List<Integer> codes = new ArrayList<>();
    final List<Map<String, String>> results = new ArrayList<>();
    final NBResult game = (code, data) -> {
        codes.add(code);
        results.add(data);
    };
    Activity activity;
    /** A test-only route of the stand-in under /test/nb/: what it answers, and the requests it got. */
    static volatile String answer = "";
    static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private static boolean routed;

    @Before
    public void freshSdk() throws Exception {
        if (!routed) {
            routed = true;
            StandInServer.start().route("/test/nb/", exchange -> {
                received.add(StandInServer.params(exchange));
                StandInServer.sendText(exchange, "application/json", answer);
            });
        }
        received.clear();
        codes.clear();
        results.clear();
        if (NB.getInstance().getContext() != null) {
            BELSANO.getInstance().onDestroy();
        }
        reset("com.belsano.main.BELSANO", "com.belsano.main.NB", "com.belsano.main.Passport", "com.belsano.main.PassportLeftPop");
        ConstSDK.IS_NEW_REG = false;
        NBPlatform.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agreed(true);
    }

    /** Lets the SDK's requests in flight answer within this test, so none lands in the next one; resets the stand-in. */
    @After
    public void settle() throws Exception {
        settleRequests();
        NBPlatform.realAuthLevel = 0;
        NBPlatform.maintenance = "";
        NBPlatform.update = 0;
        NBPlatform.updateMethod = 1;
        NBPlatform.noticeType = 0;
        NBPlatform.oneLogin = false;
        NBPlatform.payMethods = new String[]{"alipay", "weixin"};
        NBPlatform.paid = false;
        PassportServer.askMobileBind = false;
        PassportServer.askHumanVerification = false;
    }

    void agreed(boolean agreed) {
        activity.getSharedPreferences("isFirstOpenAppAgreeAgreement", 0).edit()
                .putBoolean("isFirstOpenAppAgreeAgreement", agreed).commit();
    }

    void init() {
        BELSANO.getInstance().init(activity, game);
        await(100);
    }

    /** A later start of the game: fresh SDK singletons and activity, then init. */
    void start() throws Exception {
        freshSdk();
        init();
    }

    /** Init, an account made on the stand-in, and its name/password login on the Passport screen. */
    String initAndLogin() {
        init();
        String name = register();
        login(name);
        await(200);
        return name;
    }

    String register() {
        NBHTTP.getInstance().init(activity);
        String name = "p" + System.nanoTime() % 1000000000L;
        Map<String, String> params = new HashMap<>();
        params.put("username", name);
        params.put("password", PASSWORD);
        params.put("password_repeat", PASSWORD);
        JSONObject[] made = new JSONObject[1];
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/register", NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    public void onSuccess(JSONObject result) {
                        made[0] = result;
                    }

                    public void onFailed(JSONObject result) {
                        fail("register: " + result);
                    }
                });
        Loop.until(() -> made[0] != null);
        return name;
    }

    void login(String name) {
        login(firstLogin(), name, PASSWORD);
    }

    /** The login screen's name tab, filled and sent (the game's 200 is awaited by the caller). */
    void login(PassportLoginNew screen, String name, String password) {
        click(screen, "tv_title_2");
        type(screen, "et_username", name);
        type(screen, "et_pwd", password);
        click(screen, "btn_determine");
    }

    void await(int code) {
        Loop.until(() -> codes.contains(code));
    }

    Map<String, String> result(int code) {
        return results.get(codes.lastIndexOf(code));
    }

    /** The PromptDialog on screen, checked by its prompt text. */
    PromptDialog prompt(String text) {
        Loop.until(() -> shown(PromptDialog.class) != null && text(shown(PromptDialog.class), "tv_prompt_content").startsWith(text));
        return shown(PromptDialog.class);
    }

    void confirm() {
        await(PromptDialog.class).getDetermineBtnView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The float ball: the last view added to the game's window. */
    ViewGroup ball() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Loop.until(() -> decor.getChildCount() > 1);
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
    }

    View popup(String name) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id(name));
    }

    /** Row i of the list in the latest popup, as its adapter makes it. */
    View popupRow(int i) {
        ListView list = (ListView) popup("userLv");
        return list.getAdapter().getView(i, null, list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String startedUrl() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static String newName() {
        return "u" + (10000000 + RANDOM.nextInt(90000000));
    }

    static String newPhone() {
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** The login screen of a first login on this device. */
    PassportLoginNew firstLogin() {
        BELSANO.getInstance().login();
        return await(PassportLoginNew.class);
    }

    /** A name-and-password account made through the login screen's register link; logged in. */
    void register(PassportLoginNew login, String name, String password) {
        click(login, "tv_reg");
        PassportReg reg = await(PassportReg.class);
        type(reg, "et_username", name);
        type(reg, "et_pwd", password);
        click(reg, "btn_reg_login");
        await(200);
    }

    /** Clicks the screen's "get code" button and, once its countdown has started, reads the code the server sent. */
    String sendCode(Dialog dialog, String key) {
        click(dialog, "et_get_code");
        Loop.until(() -> !view(dialog, "et_get_code").isEnabled());
        return PassportServer.smsCodes.get(key);
    }

    /** Asks the login screen's phone tab for a code and logs in with it (the game's 200 is awaited by the caller). */
    void phoneLogin(PassportLoginNew login, String phone) {
        type(login, "et_phone", phone);
        type(login, "et_code", sendCode(login, "login:" + phone));
        click(login, "btn_determine");
    }

    /** After a logout, login shows the auto-login of the last account, whose switch opens the switch screen. */
    PassportSwitchLogin toSwitchScreen() {
        BELSANO.getInstance().logout();
        codes.clear();
        results.clear();
        BELSANO.getInstance().login();
        click(await(PassportAutoLogin.class), "switchUsername");
        return await(PassportSwitchLogin.class);
    }

    /** The switch screen's "other login" opens the login screen. */
    PassportLoginNew toLoginScreen() {
        click(toSwitchScreen(), "tv_other_login");
        return await(PassportLoginNew.class);
    }

    /** Fills a verify screen (retrieve or change password): the phone's middle digits, its code, the new password. */
    void verifyPhone(Dialog verify, String phone, String password) {
        for (int i = 1; i <= 5; i++) {
            type(verify, "et_input_phone_" + i, phone.substring(2 + i, 3 + i));
        }
        type(verify, "et_code", sendCode(verify, "findpass:" + phone));
        type(verify, "et_new_pwd", password);
        click(verify, "btnChangePwd");
    }

    /** Runs the action, which must end the app with System.exit(0). */
    static void expectExit(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof SecurityException) && cause.getCause() != null) cause = cause.getCause();
            assertEquals("exit 0", cause.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
