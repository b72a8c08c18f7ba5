/*
 * End-to-end tests of the game shell's MainActivity. They cover first-start extraction of the
 * packed game, the update from the game server, the network dialog and the back key. They also
 * cover the page's AndroidJS calls into the SDK, switching language and the download records. Each
 * test launches a fresh activity through GameShell, which starts the servers, resets the SDK
 * singletons and waits for the agreement or the page. Files are read back from the app's files
 * directory, and page calls are read from the last javascript: URL the WebView loaded.
 * GameServer's static flags set the server's behaviour, and tearDown resets them.
 */
package com.raldeto.king;

import static com.raldeto.king.GameShell.awaitCall;
import static com.raldeto.king.GameShell.file;
import static com.raldeto.king.GameShell.page;
import static com.raldeto.king.GameShell.url;
import static com.raldeto.king.GameShell.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldeto.util.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import standin.GameServer;
import standin.NBPlatform;
import standin.PoolServer;
import testsupport.Loop;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() throws Exception {
        // Lets outstanding requests finish before the flags are reset for the next test.
        Sdk.settleRequests();
        GameServer.offline = false;
        GameServer.missing = "";
    }

    @Test
    public void firstStartExtractsTheGameInTheDeviceLanguageAndWaitsAtNBsAgreement() throws Exception {
        // Set before launch, so extraction follows the zh-TW locale, giving userLang=tw.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        MainActivity activity = GameShell.launch();

        Dialog agreement = Sdk.agreement();
        assertNotNull(agreement);
        assertEquals("声明与条款", Sdk.text(agreement, "tv_title"));
        // The tips text is in the device language even while the agreement is showing.
        assertEquals("正在讀取檔案，請稍候...", ((TextView) view(activity, "ya_tvTips")).getText().toString());
        assertEquals("userLang=tw\n", file(activity, "gk_lang.conf"));
        // Compared as sets, so only the lines matter, not their order.
        assertEquals(new TreeSet<>(Arrays.asList("initNativeVer=1", "cnNativeVersion=1", "twNativeVersion=1", "enNativeVersion=1")),
                new TreeSet<>(Arrays.asList(file(activity, "gk_version.conf").split("\n"))));
        // Packed files carry version 1; trim allows a trailing line break in the packed file.
        assertEquals("{\"lang\":\"tw\",\"version\":1}", file(activity, "res/resource/lang/tw/text.json").trim());
        assertTrue(file(activity, "res/index.html").contains("AndroidJS"));
        // gk_download.conf lists files as version/path lines, starting here with 1/index.html.
        assertTrue(file(activity, "gk_download.conf").startsWith("1/index.html\n"));
    }

    @Test
    public void agreedStartUpdatesTheGameWithProgressAndLoadsThePage() throws Exception {
        MainActivity activity = GameShell.startGame();

        // The page URL carries the URL-encoded API host, native version, channel and CDN URL, then
        // the resource version and the device model.
        assertEquals("file://" + activity.getFilesDir() + "/res/index.html?api=http%3A%2F%2F127.0.0.1%3A18090&nativeVer=1&channel=1001"
                + "&cdn_url=http%3A%2F%2F127.0.0.1%3A18090%2Fcdn%2Fking%2Fh5&version=2&dv=" + Build.MODEL, url(activity));
        // Under Robolectric's default English locale the update texts are English, and the
        // progress ends at 100%.
        assertEquals("Updating files, please wait...", ((TextView) view(activity, "ya_tvProgressTips")).getText().toString());
        assertEquals("100%", ((TextView) view(activity, "ya_tvProgress")).getText().toString());
        // The en text file is replaced by the server's version 2 while the cn file stays at packed
        // version 1.
        assertEquals("{\"file\":\"/lang/en/text.json\",\"version\":2}", file(activity, "res/resource/lang/en/text.json"));
        assertEquals("{\"lang\":\"cn\",\"version\":1}", file(activity, "res/resource/lang/cn/text.json").trim());
        assertEquals("{\"file\":\"/config/items.json\",\"version\":2}", file(activity, "res/resource/config/items.json"));
        // gk_mustDownload.conf lists version/path for each needed file, mixing packed version 1
        // files with downloaded version 2 ones.
        assertEquals(new TreeSet<>(Arrays.asList("1/resource/lang/cn/text.json", "1/resource/lang/tw/text.json", "2/index.html",
                "2/manifest.json", "2/resource/config/game.json", "2/resource/config/items.json", "2/resource/lang/en/text.json")),
                new TreeSet<>(Arrays.asList(file(activity, "gk_mustDownload.conf").split("\n"))));
        assertTrue(file(activity, "gk_version.conf").contains("enNativeVersion=2\n"));
        assertTrue(file(activity, "gk_version.conf").contains("cnNativeVersion=1\n"));
    }

    @Test
    public void anUpdateWithAFailedFileStartsTheGameAndTheNextStartFetchesIt() throws Exception {
        // The game server fails this one file during the first start.
        GameServer.missing = "/config/items.json";
        MainActivity first = GameShell.startGame();
        // The first start still loads the game without the file, and enNativeVersion stays 1, so
        // the next start tries again.
        assertFalse(new File(first.getFilesDir(), "res/resource/config/items.json").exists());
        assertTrue(file(first, "gk_version.conf").contains("enNativeVersion=1\n"));

        GameServer.missing = "";
        // A second launch acts as a new process: GameShell resets the SDK singletons, while the
        // files directory keeps what the first start wrote.
        MainActivity second = GameShell.startGame();
        assertEquals("{\"file\":\"/config/items.json\",\"version\":2}", file(second, "res/resource/config/items.json"));
        assertTrue(file(second, "gk_version.conf").contains("enNativeVersion=2\n"));
    }

    @Test
    public void secondStartSkipsTheUpdateOnceThePageFetchedTheBackgroundFiles() throws Exception {
        MainActivity first = GameShell.startGame();
        page(first).removeLoadingView();
        page(first).startDownload();
        // Waiting for enOtherResVersion=2 makes sure the background files are recorded before the
        // second start.
        Loop.until(() -> file(first, "gk_version.conf").contains("enOtherResVersion=2\n"));
        assertEquals(View.GONE, view(first, "ya_rlLoadingParent").getVisibility());
        assertTrue(file(first, "res/resource/sound/bgm.mp3").contains("\"version\":2"));
        assertTrue(file(first, "gk_download.conf").contains("1/resource/db/items.db\n"));

        // Logs are cleared so the check below sees only the second start's messages.
        ShadowLog.clear();
        MainActivity second = GameShell.startGame();
        assertTrue(url(second).contains("&dv=" + Build.MODEL));
        // No game-tag log starting with "checkUpdate" means the second start skipped the update
        // check.
        assertFalse(ShadowLog.getLogsForTag(CommonUtil.GAME_TAG).stream().anyMatch(log -> log.msg.startsWith("checkUpdate")));
    }

    @Test
    public void failedChannelRequestShowsTheNetworkDialogAndTheGameReloadsWhenTheNetworkIsBack() throws Exception {
        // With the game server offline, the channel request after agreeing fails and the network
        // AlertDialog shows.
        GameServer.offline = true;
        MainActivity activity = GameShell.launch();
        Sdk.agree();
        Loop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network disconnected. Please check it and try again.", shadowOf(dialog).getMessage().toString());

        GameServer.offline = false;
        // A connectivity broadcast with the server back makes the activity close the dialog and
        // load the page.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Loop.until(() -> url(activity).startsWith("file:"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyAsksThePageToExitAndThePagesExitEndsTheGame() throws Exception {
        MainActivity activity = GameShell.startGame();
        // The back key is passed to the page as exitGame(); the game ends only when the page calls
        // exit, which answers {} through exitResult and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loop.until(() -> url(activity).equals("javascript:game.JSBridge.exitGame()"));

        page(activity).exit();
        assertEquals("{}", awaitCall(activity, "exitResult"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAndTrackEventGoFromThePageToTheServersAndBack() throws Exception {
        MainActivity activity = GameShell.startGame();
        // GameShell.login goes through quick registration and returns loginResult's JSON, where
        // code 0 means success.
        JSONObject login = new JSONObject(GameShell.login(activity));
        assertEquals(0, login.getInt("code"));
        // openID is the account's platform uid, which the user-login event carries as pf_uid.
        awaitEvent("/belsano/user-login", login.getString("openID"));
        assertFalse(login.getString("token").isEmpty());

        // The event's fields reach PoolServer's reports as the strings sent.
        page(activity).reportEvent("{\"eventType\":\"af_level_up\",\"roleLevel\":\"7\",\"score\":\"120\"}");
        Loop.until(() -> PoolServer.reports.stream().anyMatch(r -> "af_level_up".equals(r.get("eventType"))
                && "7".equals(r.get("roleLevel")) && "120".equals(r.get("score"))));
    }

    @Test
    public void roleDataAndPayGoFromThePageToNBAndTheirResultsBack() throws Exception {
        MainActivity activity = GameShell.startGame();
        String uid = new JSONObject(GameShell.login(activity)).getString("openID");
        // The extension comes back as custom in roleDataResult, and the role level reaches the
        // server-role event as role_level.
        page(activity).submitExtraData("{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"7\","
                + "\"serverID\":\"s1\",\"serverName\":\"Server 1\",\"extension\":\"ext\"}");
        assertEquals("ext", new JSONObject(awaitCall(activity, "roleDataResult")).getString("custom"));
        awaitEvent("/belsano/server-role", uid);
        assertEquals("7", NBPlatform.events.get("/belsano/server-role").get("role_level"));

        page(activity).pay("{\"productId\":\"gold60\",\"productName\":\"60 gold\",\"productDesc\":\"60 gold\",\"price\":6,"
                + "\"orderID\":\"cp1\",\"extension\":\"gold60\"}");
        // The pay screen is found by its close button id.
        Dialog payScreen = Sdk.awaitWith("nbpay_close");
        assertEquals("60 gold", Sdk.text(payScreen, "nbpay_goods_name"));

        // Closing the pay screen without paying answers payResult with code 1 and the order's
        // extension as custom.
        Sdk.click(payScreen, "nbpay_close");
        JSONObject pay = new JSONObject(awaitCall(activity, "payResult"));
        assertEquals(1, pay.getInt("code"));
        assertEquals("gold60", pay.getString("custom"));
    }

    @Test
    public void logoutAndSwitchAccountReachThePage() throws Exception {
        MainActivity activity = GameShell.startGame();
        String uid = new JSONObject(GameShell.login(activity)).getString("openID");

        // logout answers {} to the page and sends a user-logout event for the same account.
        page(activity).logout();
        assertEquals("{}", awaitCall(activity, "logoutResult"));
        awaitEvent("/belsano/user-logout", uid);

        // switchLogin logs in again, and the page gets the same openID back.
        page(activity).switchLogin();
        assertEquals(uid, new JSONObject(awaitCall(activity, "loginResult")).getString("openID"));
    }

    @Test
    public void saveLangAndReloadGameUpdateTheChosenLanguage() throws Exception {
        MainActivity activity = GameShell.startGame();
        // saveLang takes a JSON string, hence the quotes around cn.
        page(activity).saveLang("\"cn\"");
        page(activity).reloadGame();

        // reloadGame runs the update for cn, so the language file is rewritten and both cn
        // text.json and cnNativeVersion move to version 2.
        Loop.until(() -> file(activity, "gk_lang.conf").equals("userLang=cn\n"));
        assertEquals("{\"file\":\"/lang/cn/text.json\",\"version\":2}", file(activity, "res/resource/lang/cn/text.json"));
        assertTrue(file(activity, "gk_version.conf").contains("cnNativeVersion=2\n"));
        assertEquals("cn", activity.getLang());
    }

    @Test
    public void deleteResRemovesTheFilesThePageNames() throws Exception {
        MainActivity activity = GameShell.startGame();
        // deleteRes takes a JSON array of paths relative to res/, and files it does not name stay.
        page(activity).deleteRes("[\"resource/lang/tw/text.json\", \"manifest.json\"]");

        assertFalse(new File(activity.getFilesDir(), "res/resource/lang/tw/text.json").exists());
        assertFalse(new File(activity.getFilesDir(), "res/manifest.json").exists());
        assertTrue(new File(activity.getFilesDir(), "res/index.html").exists());
    }

    @Test
    public void replaceDownloadContentDropsBlankAndAllDigitLines() throws Exception {
        MainActivity activity = GameShell.startGame();
        String records = file(activity, "gk_download.conf");
        // Three entries are queued: an all-digit line, a path with no version, and a version/path
        // line.
        activity.writeDownloadContent("12", false);
        activity.writeDownloadContent("/extra.json", false);
        activity.writeDownloadContent("3/extra.json", false);

        // Of the three, only 3/extra.json is appended to the existing records.
        activity.replaceDownloadContent(false);
        assertEquals(records + "3/extra.json\n", file(activity, "gk_download.conf"));
    }

    @Test
    public void getLocalLangIsTwForChineseEnForOthersAndCnWhenOnlyCnIsPacked() throws Exception {
        MainActivity activity = GameShell.launch();
        // getLocalLang is private, so it is called by reflection.
        Method getLocalLang = MainActivity.class.getDeclaredMethod("getLocalLang");
        getLocalLang.setAccessible(true);
        String lang = "";
        for (String qualifiers : new String[]{"zh-rCN", "zh-rTW", "fr", "en"}) {
            // Changing qualifiers between calls lets one activity report each locale: zh-rCN and
            // zh-rTW both give tw, while fr and en give en.
            RuntimeEnvironment.setQualifiers(qualifiers);
            lang += getLocalLang.invoke(activity) + " ";
        }
        // With packLangs set to cn alone, the result is cn whatever the locale.
        CommonUtil.setParams(Map.of("packLangs", "cn"));
        lang += getLocalLang.invoke(activity);
        assertEquals("tw tw en en cn", lang);
    }

    /** Waits until NB's server has the event of the path from the account. */
    private static void awaitEvent(String path, String uid) {
        // getOrDefault with an empty map lets the wait keep polling while no event for the path
        // has arrived yet.
        Loop.until(() -> uid.equals(NBPlatform.events.getOrDefault(path, Map.of()).get("pf_uid")));
    }
}
