package com.raldeto.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.raldeto.util.FileUtil;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import standin.NBPlatform;
import standin.StandInServer;
import testsupport.Loop;

/** The shell's shared test steps: the app started as a new process, the page's view of it, its login. */
final class GameShell {
    private static final String[] SINGLETONS = {"com.belsano.main.BELSANO", "com.belsano.main.NB", "com.belsano.main.Passport",
            "com.sybevio.app.sdk.PoolProxyChannel", "com.raldeto.sdk.U8SDK", "com.raldeto.sdk.ChangMengSDK"};

    private GameShell() {
    }

    /** Starts MainActivity with fresh SDK singletons and runs it until NB's agreement shows or the page loads. */
    static MainActivity launch() throws Exception {
        StandInServer.start();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == field.getDeclaringClass()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PoolSdkHelper.hasInit = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loop.until(() -> agreement() != null || url(activity).startsWith("file:"));
        return activity;
    }

    /** Launches, agrees to NB's terms when asked, and waits for the game page. */
    static MainActivity startGame() throws Exception {
        MainActivity activity = launch();
        agree();
        Loop.until(() -> url(activity).startsWith("file:"));
        return activity;
    }

    /** Ticks and confirms NB's agreement when it shows. */
    static void agree() {
        Dialog dialog = agreement();
        if (dialog != null) {
            ((CheckBox) view(dialog.getWindow().getDecorView(), "nb_agree_checkbox")).setChecked(true);
            view(dialog.getWindow().getDecorView(), "btn_determine").performClick();
        }
    }

    /** NB's agreement dialog while it shows. */
    static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getClass().getSimpleName().equals("PromptDialog") ? dialog : null;
    }

    /** The page's AndroidJS object. */
    static YAPlatform page(MainActivity activity) {
        return (YAPlatform) shadowOf(webView(activity)).getJavascriptInterface("AndroidJS");
    }

    /** The last url or javascript: call the WebView loaded. */
    static String url(MainActivity activity) {
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** Waits until the page is called with game.JSBridge.action and returns its argument. */
    static String awaitCall(MainActivity activity, String action) {
        String prefix = "javascript:game.JSBridge." + action + "(";
        Loop.until(() -> url(activity).startsWith(prefix));
        return url(activity).substring(prefix.length(), url(activity).length() - 1);
    }

    /**
     * Logs in from the page through NB's login screen with a quick registration, closing the screen that offers
     * to save the new account once NB's server has the login; returns loginResult's data.
     */
    static String login(MainActivity activity) {
        NBPlatform.events.remove("/belsano/user-login");
        page(activity).login("");
        click("PassportLoginNew", "tv_q_reg");
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/user-login"));
        click("PassportSaveAccountImage", "btn_cancel");
        return awaitCall(activity, "loginResult");
    }

    /** Waits for the dialog of the class to show and clicks its view. */
    static void click(String dialogClass, String idName) {
        Loop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(dialogClass));
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), idName).performClick();
    }

    static WebView webView(MainActivity activity) {
        return view(activity, "ya_webview");
    }

    static <T extends View> T view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    static <T extends View> T view(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    static String file(MainActivity activity, String name) {
        return FileUtil.readFileContent(activity, name);
    }
}
