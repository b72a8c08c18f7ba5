package com.belsano.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belsano.ui.dialog.PromptDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;

/** Starts the NB SDK as a game does (init up to its 100) and works the Passport screens by their id names. */
final class PassportStart {
    private static final Random RANDOM = new Random();
    static FragmentActivity activity;
    /** What the game was told, by result code. */
    static final Map<Integer, Map<String, String>> results = new HashMap<>();

    private PassportStart() {
    }

    /** A start of the game: fresh SDK singletons and activity; on a first run the terms are agreed. */
    static void start() throws Exception {
        StandInServer.start();
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class, Passport.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        results.clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BELSANO.getInstance().init(activity, (code, data) -> results.put(code, data));
        Loop.until(() -> results.containsKey(100) || shown(PromptDialog.class) != null);
        PromptDialog agreement = shown(PromptDialog.class);
        if (agreement != null) {
            agreement.getCheckboxBtnView().setChecked(true);
            agreement.getDetermineBtnView().performClick();
            Loop.until(() -> results.containsKey(100));
        }
    }

    /** Lets the SDK's requests in flight answer within this test, so none lands in the next one. */
    static void drain() throws Exception {
        Field queue = NBHTTP.class.getDeclaredField("mRequestQueue");
        Field executor = com.nbyanzhenjie.nohttp.rest.RequestQueue.class.getDeclaredField("mExecutor");
        queue.setAccessible(true);
        executor.setAccessible(true);
        ThreadPoolExecutor workers = (ThreadPoolExecutor) executor.get(queue.get(NBHTTP.getInstance()));
        Loop.until(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newName() {
        return "u" + (10000000 + RANDOM.nextInt(90000000));
    }

    static String newPhone() {
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** The newest showing dialog of the class, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    /** Waits for a dialog of the class to show. */
    static <T extends Dialog> T await(Class<T> type) {
        Loop.until(() -> shown(type) != null);
        return shown(type);
    }

    static void awaitLogin() {
        Loop.until(() -> results.containsKey(200));
    }

    static int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        await(PromptDialog.class).getDetermineBtnView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View popup(String name) {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id(name));
    }

    /** Row i of the list in the latest popup, as its adapter makes it. */
    static View popupRow(int i) {
        ListView list = (ListView) popup("userLv");
        return list.getAdapter().getView(i, null, list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String startedUrl() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** The login screen of a first login on this device. */
    static PassportLoginNew firstLogin() {
        BELSANO.getInstance().login();
        return await(PassportLoginNew.class);
    }

    /** A name-and-password account made through the login screen's register link; logged in. */
    static void register(PassportLoginNew login, String name, String password) {
        click(login, "tv_reg");
        PassportReg reg = await(PassportReg.class);
        type(reg, "et_username", name);
        type(reg, "et_pwd", password);
        click(reg, "btn_reg_login");
        awaitLogin();
    }

    /** Clicks the screen's "get code" button and, once its countdown has started, reads the code the server sent. */
    static String sendCode(Dialog dialog, String key) {
        click(dialog, "et_get_code");
        Loop.until(() -> !view(dialog, "et_get_code").isEnabled());
        return PassportServer.smsCodes.get(key);
    }

    /** Asks the login screen's phone tab for a code and logs in with it (the game's 200 is awaited by the caller). */
    static void phoneLogin(PassportLoginNew login, String phone) {
        type(login, "et_phone", phone);
        type(login, "et_code", sendCode(login, "login:" + phone));
        click(login, "btn_determine");
    }

    /** After a logout: login shows the auto-login of the last account; switch, then "other login" opens the login screen. */
    static PassportLoginNew toLoginScreen() {
        BELSANO.getInstance().logout();
        results.clear();
        BELSANO.getInstance().login();
        click(await(PassportAutoLogin.class), "switchUsername");
        click(await(PassportSwitchLogin.class), "tv_other_login");
        return await(PassportLoginNew.class);
    }

    /** Fills a verify screen (retrieve or change password): the phone's middle digits, its code, the new password. */
    static void verifyPhone(Dialog verify, String phone, String password) {
        for (int i = 1; i <= 5; i++) {
            type(verify, "et_input_phone_" + i, phone.substring(2 + i, 3 + i));
        }
        type(verify, "et_code", sendCode(verify, "findpass:" + phone));
        type(verify, "et_new_pwd", password);
        click(verify, "btnChangePwd");
    }
}
