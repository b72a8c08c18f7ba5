package com.raldeto.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.raldeto.util.FileUtil;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.robolectric.Robolectric;

import standin.StandInServer;
import testsupport.Loop;
import testsupport.Sdk;

/** The shell's shared test steps: the app started as a new process, the page's view of it, its login. */
final class GameShell {
    private GameShell() {
    }

    /** Starts MainActivity with fresh SDK singletons and runs it until NB's agreement shows or the page loads. */
    static MainActivity launch() throws Exception {
        StandInServer.start();
        Sdk.reset("com.belsano.main.BELSANO", "com.belsano.main.NB", "com.belsano.main.Passport", "com.sybevio.app.sdk.PoolProxyChannel",
                "com.raldeto.sdk.U8SDK", "com.raldeto.sdk.ChangMengSDK");
        PoolSdkHelper.hasInit = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loop.until(() -> Sdk.agreement() != null || url(activity).startsWith("file:"));
        return activity;
    }

    /** Launches, agrees to NB's terms when asked, and waits for the game page. */
    static MainActivity startGame() throws Exception {
        MainActivity activity = launch();
        Sdk.agree();
        Loop.until(() -> url(activity).startsWith("file:"));
        return activity;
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
        Sdk.quickRegister(() -> page(activity).login(""));
        return awaitCall(activity, "loginResult");
    }

    static WebView webView(MainActivity activity) {
        return view(activity, "ya_webview");
    }

    static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(Sdk.id(idName));
    }

    static String file(MainActivity activity, String name) {
        return FileUtil.readFileContent(activity, name);
    }
}
