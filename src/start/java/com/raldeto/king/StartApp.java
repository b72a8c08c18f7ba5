/*
 * Boots the app under Robolectric and polls its main looper for up to 60 seconds. It stops early
 * when a dialog is showing or the WebView's loaded URL contains index.html. It then prints the
 * visible texts of the top window. Last, it renders the activity, with any dialog centred over it,
 * into a PNG.
 */
package com.raldeto.king;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (README): the stand-in server, then the app in Robolectric as Android starts it
 * (BELSANOApplication, then MainActivity), its main looper run until the app waits for the user (a
 * dialog) or the game page has loaded; prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so it is listening before the app runs.
        StandInServer.start();
        // setup takes the activity through create, start and resume, so it is on screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = null;
        String page = null;
        // Polls every 20 ms for 60 s of wall time. Each pass runs the tasks queued on the main
        // looper, which Robolectric does not run by itself.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            // The URL the shadow recorded as last loaded into the first WebView found.
            page = shadowOf((WebView) find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
            // After 60 s with neither sign, the code goes on with whatever is showing.
            if ((dialog != null && dialog.isShowing()) || (page != null && page.contains("index.html"))) break;
        }
        // A dialog has its own window, so its decor view is used in place of the activity's.
        View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== The screen shows" + (page != null ? " (game page " + page + ")" : "") + ":");
        printTexts(window);
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw calls put real pixels into this full-size ARGB_8888
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (window != root) {
            // Centres the dialog over the activity, e.g. a 1080-px-wide screen and an 800-px-wide
            // dialog shift it right by 140 px.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== The window is drawn in " + png.getAbsolutePath());
    }

    /**
     * Depth-first search that returns the first match in child order, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
