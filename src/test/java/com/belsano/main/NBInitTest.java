/*
 * Exercises BELSANO init through each dialog it can show before reporting 100 to the game. These
 * are the first-run agreement and its refusal prompt, the network dialog after repeated game
 * checks, the two notice types, and forced or optional updates in the browser or in the app. Tests
 * drive dialogs by view id through NBGame helpers, and codes records what the game callback
 * received. A test passes when 100 arrives, or asserts it never does when init must hold or the
 * app must exit. Server behaviour is chosen by setting NBPlatform fields or ConstNB.API_HOST
 * before init.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckBox;

import com.belsano.ui.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.NBPlatform;
import standin.StandInServer;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBInitTest extends NBGame {

    /** Init as the game calls it, until the prompt that starts with the text shows. */
    private PromptDialog initShows(String text) {
        // game is the callback whose codes the assertions read; prompt then waits for a dialog
        // whose text starts as given.
        BELSANO.getInstance().init(activity, game);
        return prompt(text);
    }

    @Test
    public void firstRunAgreementThenInitReportsPfid() {
        agreed(false);
        PromptDialog agreement = initShows("感谢您信任");
        assertEquals("声明与条款", text(agreement, "tv_title"));
        // Confirming with the checkbox unticked only toasts, and the dialog stays open so cancel
        // can be clicked next.
        click(agreement, "btn_determine");
        assertEquals("请阅读并勾选协议", toast());
        click(agreement, "btn_cancel");
        // Cancel brings a second prompt; confirming it returns to a new agreement dialog, which is
        // why agreement is fetched again.
        click(prompt("若您不同意"), "btn_determine");
        agreement = prompt("感谢您信任");
        ((CheckBox) view(agreement, "nb_agree_checkbox")).setChecked(true);
        click(agreement, "btn_determine");
        await(100);
        assertEquals("nb1001", result(100).get("pfid"));
        // Acceptance is stored in the isFirstOpenAppAgreeAgreement preferences, which a later init
        // reads to skip the dialog.
        assertTrue(activity.getSharedPreferences("isFirstOpenAppAgreeAgreement", 0).getBoolean("isFirstOpenAppAgreeAgreement", false));
        event("/belsano/device-start");

        List<Integer> again = new ArrayList<>();
        // After a successful init, a second init answers 100 straight away: the list is checked
        // right after the call, with no dialog and no wait.
        BELSANO.getInstance().init(activity, (code, data) -> again.add(code));
        assertEquals(List.of(100), again);
    }

    @Test
    public void disagreeingTwiceQuitsTheApp() {
        agreed(false);
        click(initShows("感谢您信任"), "btn_cancel");
        PromptDialog second = prompt("若您不同意");
        // Cancelling the second prompt exits the app, so the click runs inside expectExit, and the
        // game never gets a code.
        expectExit(() -> click(second, "btn_cancel"));
        assertTrue(activity.isFinishing());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void gameCheckTriesThreeTimesThenRetriesFromTheNetworkDialog() {
        answer = "down";
        // The test route answers "down", which is not JSON, so every game check fails; three
        // requests reach it before the network dialog and code 101.
        ConstNB.API_HOST = StandInServer.HOST + "/test/nb";
        PromptDialog network = initShows("网络连接失败");
        assertEquals(3, received.size());
        assertEquals(List.of(101), codes);
        // The regular host is restored before retrying, so the next check succeeds and init
        // reaches 100.
        ConstNB.API_HOST = StandInServer.HOST;
        click(network, "btn_determine");
        await(100);
    }

    @Test
    public void noticesOfBothTypesThenInitWithTheServerUserList() throws Exception {
        String name = register();
        String other = register();
        NBPlatform.noticeType = 1;
        PromptDialog notice = initShows("欢迎来到游戏\n祝您游戏愉快");
        assertEquals("系统公告", text(notice, "tv_title"));
        click(notice, "btn_cancel");
        await(100);
        assertEquals(StandInServer.HOST + "/html/notice.html", startedUrl());
        // The saved users list the later registered account first.
        assertEquals(List.of(other, name), Passport.getInstance().getUsers());

        // freshSdk resets the SDK so init runs again, this time for the type 2 notice.
        freshSdk();
        NBPlatform.noticeType = 2;
        click(initShows("请查看网页：" + StandInServer.HOST + "/html/notice.html"), "btn_determine");
        await(100);
        // A type 2 notice shows the page address as text, and confirming opens it with an
        // ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void forcedUpdateInTheBrowserHoldsInitWhileAnOptionalOneCanBeIgnored() throws Exception {
        NBPlatform.update = 2;
        NBPlatform.updateMethod = 0;
        PromptDialog forced = initShows("新版本 1.1 已发布\n修复了已知问题");
        // The forced update hides cancel, so the download is the only choice.
        assertEquals(View.GONE, view(forced, "btn_cancel").getVisibility());
        click(forced, "btn_determine");
        assertEquals(StandInServer.HOST + "/download/com.raldeto.king_v1.1.apk", startedUrl());
        // Three seconds pass with no 100, showing that the forced update holds init after the
        // browser opens.
        Loop.advance(3000);
        assertFalse(codes.contains(100));

        freshSdk();
        NBPlatform.update = 1;
        PromptDialog optional = initShows("新版本 1.1");
        assertEquals("忽略更新", text(optional, "btn_cancel"));
        click(optional, "btn_cancel");
        await(100);
    }

    @Test
    public void forcedInAppUpdateDownloadsTheApkWithProgressThenInstallsAndExits() {
        NBPlatform.update = 2;
        click(initShows("新版本 1.1"), "btn_determine");
        // The in-app download runs until the SDK exits the app, so this loop ends only through
        // that exit.
        expectExit(() -> Loop.until(() -> false));
        File apk = new File(Environment.getExternalStorageDirectory(), "belsano/com.raldeto.king_v1.1.apk");
        // More than 262144 bytes must have been written to the apk path under external storage.
        assertTrue(apk.length() > 256 * 1024);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
        boolean progress = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown is scanned, not just the latest, and one showing 100% is enough.
            progress |= hasText(dialog.getWindow().getDecorView(), "已下载: 100%");
        }
        assertTrue(progress);
        assertFalse(codes.contains(100));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; for a view that is not
     * a ViewGroup the loop ends at once on the instanceof check.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
