package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResult;
import com.belsano.ui.dialog.PromptDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.NBPlatform;
import standin.StandInServer;
import testsupport.Loop;

/** The game's side of the NB SDK: a fresh SDK and activity per test, the results the game gets, screen helpers. */
abstract class NBGame {
    static final String PASSWORD = "secret1";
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
        Field instance = BELSANO.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PassportLeftPop.getInstance().close();
        ConstSDK.IS_NEW_REG = false;
        NBPlatform.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agreed(true);
    }

    @After
    public void settle() {
        // Lets the answers still on their way (sidebar, red dot, events) land in this test, not the next.
        long end = System.currentTimeMillis() + 300;
        Loop.until(() -> System.currentTimeMillis() > end);
        NBPlatform.realAuthLevel = 0;
        NBPlatform.maintenance = "";
        NBPlatform.update = 0;
        NBPlatform.updateMethod = 1;
        NBPlatform.noticeType = 0;
        NBPlatform.payMethods = new String[]{"alipay", "weixin"};
        NBPlatform.paid = false;
    }

    void agreed(boolean agreed) {
        activity.getSharedPreferences("isFirstOpenAppAgreeAgreement", 0).edit()
                .putBoolean("isFirstOpenAppAgreeAgreement", agreed).commit();
    }

    void init() {
        BELSANO.getInstance().init(activity, game);
        await(100);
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
        BELSANO.getInstance().login();
        PassportLoginNew screen = showing(PassportLoginNew.class);
        click(screen, "tv_title_2");
        ((EditText) view(screen, "et_username")).setText(name);
        ((EditText) view(screen, "et_pwd")).setText(PASSWORD);
        click(screen, "btn_determine");
    }

    void await(int code) {
        Loop.until(() -> codes.contains(code));
    }

    Map<String, String> result(int code) {
        return results.get(codes.lastIndexOf(code));
    }

    int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    void click(Dialog dialog, String name) {
        assertTrue(name, view(dialog, name).performClick());
    }

    /** The newest dialog of that class that is on screen (after the main looper has run). */
    <T extends Dialog> T showing(Class<T> type) {
        Loop.until(() -> last(type) != null);
        return last(type);
    }

    private static <T extends Dialog> T last(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).getClass() == type && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    /** The newest dialog on screen that holds a view of that id name. */
    Dialog showingWith(String name) {
        Loop.until(() -> lastWith(name) != null);
        return lastWith(name);
    }

    private Dialog lastWith(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id(name)) != null) return shown.get(i);
        }
        return null;
    }

    /** The PromptDialog on screen, checked by its prompt text. */
    PromptDialog prompt(String text) {
        Loop.until(() -> last(PromptDialog.class) != null && text(last(PromptDialog.class), "tv_prompt_content").startsWith(text));
        return last(PromptDialog.class);
    }

    /** The float ball: the last view added to the game's window. */
    ViewGroup ball() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Loop.until(() -> decor.getChildCount() > 1);
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
