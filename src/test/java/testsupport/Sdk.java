package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsano.main.PassportLoginNew;
import com.belsano.main.PassportSaveAccountImage;
import com.belsano.ui.dialog.PromptDialog;
import com.nbyanzhenjie.nohttp.rest.RequestQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import standin.NBPlatform;

/**
 * The SDK steps the tests of all three families share: fresh singletons, NB's screens found by class or view id name.
 * A test base class may extend it to call these by their short names.
 */
public class Sdk {
    protected Sdk() {
    }

    /** Sets the static field of each class that holds its own instance back to null. */
    public static void reset(String... classNames) throws Exception {
        for (String name : classNames) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == field.getDeclaringClass()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    public static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    public static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    public static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    public static void click(Dialog dialog, String name) {
        assertTrue(name, view(dialog, name).performClick());
    }

    private static Dialog newest(Predicate<Dialog> test) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && test.test(shown.get(i))) return shown.get(i);
        }
        return null;
    }

    /** The newest showing dialog of the class, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        return type.cast(newest(type::isInstance));
    }

    /** Waits for a dialog of the class to show; the newest. */
    public static <T extends Dialog> T await(Class<T> type) {
        Loop.until(() -> shown(type) != null);
        return shown(type);
    }

    /** Waits for a showing dialog that holds a view of that id name; the newest. */
    public static Dialog awaitWith(String name) {
        Loop.until(() -> newest(dialog -> view(dialog, name) != null) != null);
        return newest(dialog -> view(dialog, name) != null);
    }

    /** NB's first-run agreement (the prompt a first start shows) while it shows, or null. */
    public static PromptDialog agreement() {
        return shown(PromptDialog.class);
    }

    /** Ticks and confirms NB's agreement if it shows. */
    public static void agree() {
        PromptDialog agreement = agreement();
        if (agreement != null) {
            agreement.getCheckboxBtnView().setChecked(true);
            agreement.getDetermineBtnView().performClick();
        }
    }

    /** Waits until NB's server has an event of the path; its fields. */
    public static Map<String, String> event(String path) {
        Loop.until(() -> NBPlatform.events.containsKey(path));
        return NBPlatform.events.get(path);
    }

    /**
     * Runs the game's login call and logs in on NB's login screen with a quick registration, closing the screen that
     * offers to save the new account once NB's server has the login; the account's pf_uid.
     */
    public static String quickRegister(Runnable login) {
        NBPlatform.events.remove("/belsano/user-login");
        login.run();
        click(await(PassportLoginNew.class), "tv_q_reg");
        Dialog accountImage = await(PassportSaveAccountImage.class);
        String uid = event("/belsano/user-login").get("pf_uid");
        click(accountImage, "btn_cancel");
        return uid;
    }

    /** Lets NB's requests in flight answer within this test, so that none lands in the next one. */
    public static void settleRequests() throws Exception {
        Field instance = Class.forName("com.belsano.main.NBHTTP").getDeclaredField("sInstance");
        Field queue = instance.getType().getDeclaredField("mRequestQueue");
        Field executor = RequestQueue.class.getDeclaredField("mExecutor");
        instance.setAccessible(true);
        queue.setAccessible(true);
        executor.setAccessible(true);
        Object http = instance.get(null);
        Object requests = http == null ? null : queue.get(http);
        if (requests != null) {
            ThreadPoolExecutor workers = (ThreadPoolExecutor) executor.get(requests);
            Loop.until(() -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
