/*
 * Drives PoolSdkHelper's public calls the way a game would and checks what comes back:
 * PoolGame.Results entries, init listener codes, reports recorded by PoolServer and events
 * recorded by NBPlatform. Each test starts from PoolGame.activity(), which resets the SDK
 * singletons and the helper's statics. Most tests then run PoolGame.init to get past NB's
 * agreement, because several calls answer differently before init ends. Results that arrive
 * asynchronously are awaited with Loop.until or Results.await; fixed Loop.advance steps are used
 * where a test asserts that nothing more arrives.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.belsano.main.PassportLeftPop;
import com.sybevio.app.sdk.framework.h5.PoolH5Interface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.NBPlatform;
import standin.PoolServer;
import standin.StandInServer;
import testsupport.Loop;
import testsupport.Sdk;

/** PoolSdkHelper's jobs as a game calls them, through PoolProxyChannel and BELSANO to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PoolSdkHelperTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new test instance per test, so this starts empty each time.
     */
    private final PoolGame.Results results = new PoolGame.Results();

    @Before
    public void setUp() throws Exception {
        activity = PoolGame.activity();
    }

    @After
    public void tearDown() throws Exception {
        // Lets NB's in-flight requests answer before the next test's setUp resets the singletons,
        // so that no late answer lands in another test.
        Sdk.settleRequests();
        // Static flag that one pay test sets; it is cleared here so that no other test sees it.
        NBPlatform.paid = false;
    }

    @Test
    public void initReportsAndAnswersCode11OnceNBHasInit() {
        PoolGame.initToAgreement(activity);
        // The init report is already sent while the agreement is open, and it carries channel id
        // 1001.
        assertEquals("1001", PoolGame.report("type", "init").get("gamechannelid"));
        Loop.advance(100);
        // No callback after 100 ms, so code 11 waits for the agreement rather than arriving on a
        // timer.
        assertTrue(PoolGame.callbacks.isEmpty());
        PoolGame.agree();
        PoolGame.report("eventType", "SDKinit");
        // The active report counts this fresh start as the first open.
        assertEquals("1", PoolGame.report("report", "active").get("openCount"));
        // The extra second of looper time proves that code 11 comes exactly once.
        Loop.advance(1000);
        assertEquals(List.of("11:初始化成功"), PoolGame.callbacks);
    }

    @Test
    public void loginGivesTheNBAccount() {
        PoolGame.init(activity);
        String openId = PoolGame.login(results);
        // The openID is the pf_uid of the quick registration, which is all digits.
        assertTrue(openId.matches("\\d+"));
        PoolGame.report("eventType", "openSDKLogin");
        PoolGame.report("type", "openSDK");
    }

    @Test
    public void loginBeforeNBInitEndsFailsWithPrefixedReport() {
        PoolGame.initToAgreement(activity);
        // Login is called while NB's agreement still shows, so before NB's init ends; the failure
        // is reported with the SDKLoginFailed| prefix.
        PoolSdkHelper.login("custom", results);
        results.await("loginFailed:登录失败");
        PoolGame.report("eventType", "SDKLoginFailed|登录失败");
    }

    @Test
    public void loginFailureWithBarIsReportedAsItIs() {
        PoolGame.init(activity);
        PoolSdkHelper.login("custom", results);
        Sdk.awaitWith("tv_q_reg");
        // Calls the proxy's listener directly to inject a channel failure; because the message
        // already holds a "|", it is reported unchanged instead of prefixed.
        PoolSdkHelper.gameProxy.loginListener.onLoginFailed("CHANNEL|timeout");
        // Only the failure entry is present, so the login screen that is still open has added no
        // login of its own.
        assertEquals(List.of("loginFailed:CHANNEL|timeout"), results);
        PoolGame.report("eventType", "CHANNEL|timeout");
    }

    @Test
    public void payOnTheAlipayPageSucceeds() throws Exception {
        loginWithRole();
        // Set before paying so that NBPlatform answers the order as paid.
        NBPlatform.paid = true;
        PoolSdkHelper.pay(PoolGame.payInfo(), results);
        Sdk.click(Sdk.awaitWith("nbpay_submit"), "nbpay_submit");
        WebView page = (WebView) Sdk.view(Sdk.awaitWith("nbpay_webview"), "nbpay_webview");
        // The pay page is fetched over HTTP from the URL the WebView last loaded; its first href
        // is the link followed next.
        String html = Sdk.fetch(shadowOf(page).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // Handing the link to the WebViewClient, as a navigation from the page would, is what
        // finishes the pay and fires paid.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        results.await("paid:pay custom");
    }

    @Test
    public void closingThePayScreenFailsThePay() {
        loginWithRole();
        PoolSdkHelper.pay(PoolGame.payInfo(), results);
        // The dialog is found by its submit button but closed with nbpay_close; both views belong
        // to the same pay screen.
        Sdk.click(Sdk.awaitWith("nbpay_submit"), "nbpay_close");
        results.await("payFailed:pay custom:支付失败");
    }

    @Test
    public void aPayRefusedWhileAnotherRunsLeavesTheRunningPaysResult() {
        PoolGame.init(activity);
        PoolGame.Results refused = new PoolGame.Results();
        // Both this pay before login and the second pay below go to refused; the final check
        // proves that neither calls it back.
        PoolSdkHelper.pay(PoolGame.payInfo(), refused);
        PoolGame.login(results);
        PoolSdkHelper.submitRoleData(PoolGame.role("1"), results);
        results.await("role:role custom");
        PoolSdkHelper.pay(PoolGame.payInfo(), results);
        Dialog payScreen = Sdk.awaitWith("nbpay_close");
        PoolPayInfo second = PoolGame.payInfo();
        second.setCustom("second");
        PoolSdkHelper.pay(second, refused);
        // The pay that arrives while another runs is turned away with a toast, not with a failure
        // callback.
        assertTrue(ShadowToast.showedToast("支付正在进行"));
        Sdk.click(payScreen, "nbpay_close");
        results.await("payFailed:pay custom:支付失败");
        // The extra 100 ms gives any late answer to refused time to arrive before the emptiness
        // check.
        Loop.advance(100);
        assertTrue(refused.isEmpty());
    }

    @Test
    public void submitRoleDataReachesNBAndTheEnterGameReport() {
        PoolGame.init(activity);
        PoolGame.login(results);
        // Removed first so that Sdk.event waits for the event this submit causes, not one left
        // over from login.
        NBPlatform.events.remove("/belsano/server-role");
        PoolSdkHelper.submitRoleData(PoolGame.role("1"), results);
        results.await("role:role custom");
        Map<String, String> report = PoolGame.report("type", "enterGame");
        assertEquals("hero", report.get("roleName"));
        assertEquals("10", report.get("roleLevel"));
        assertEquals("r1", Sdk.event("/belsano/server-role").get("role_id"));
    }

    @Test
    public void roleCallTypesPickTheReport() {
        PoolGame.init(activity);
        PoolSdkHelper.submitRoleData(PoolGame.role("2"), results);
        PoolSdkHelper.submitRoleData(PoolGame.role(""), results);
        PoolSdkHelper.submitRoleData(PoolGame.role("3"), results);
        PoolRoleInfo noLevel = PoolGame.role("1");
        noLevel.setRoleLevel("");
        PoolSdkHelper.submitRoleData(noLevel, results);
        // Of the four submits (types 2, empty, 3, and type 1 with no level), one yields a
        // roleUpgrade report carrying the role's server id.
        assertEquals("s1", PoolGame.report("type", "roleUpgrade").get("serverID"));
        // Four submits give only three role callbacks, and exactly one report has report=role.
        Loop.until(() -> results.size() == 3);
        assertEquals(List.of("role:role custom", "role:role custom", "role:role custom"), results);
        assertEquals(1, PoolServer.reports.stream().filter(r -> "role".equals(r.get("report"))).count());
    }

    @Test
    public void logoutEndsTheNBSession() {
        PoolGame.init(activity);
        String openId = PoolGame.login(results);
        // The channel centre only becomes available some time after login, so the test waits for
        // it before logging out and then checks that it is gone.
        Loop.until(PoolSdkHelper::hasChannelCenter);
        PoolSdkHelper.setLogoutCallback(results);
        NBPlatform.events.remove("/belsano/user-logout");
        PoolSdkHelper.logout(activity);
        results.await("logout");
        // The logout event carries the same pf_uid that the login returned.
        assertEquals(openId, Sdk.event("/belsano/user-logout").get("pf_uid"));
        assertFalse(PoolSdkHelper.hasChannelCenter());
    }

    @Test
    public void switchAccountLogsOutAndLogsTheLastAccountInAgain() {
        PoolGame.init(activity);
        String openId = PoolGame.login(results);
        PoolSdkHelper.setLogoutCallback(results);
        // Cleared so that the awaited login entry must come from the switch, not from the first
        // login.
        results.clear();
        PoolSdkHelper.switchAccount(activity);
        results.await("logout");
        // The switch shows a view named switchUsername, then logs the last account back in with
        // the same openID.
        Sdk.awaitWith("switchUsername");
        results.await("login:" + openId);
    }

    @Test
    public void exitGameReportsThenExitsAndStopsTheThreadService() {
        PoolGame.init(activity);
        // Taken before exit; getInstance giving a different object afterwards shows that exit
        // ended this service.
        PoolThreadService service = PoolThreadService.getInstance();
        PoolSdkHelper.exitGame(results);
        results.await("exit");
        PoolGame.report("type", "exitSDK");
        assertNotSame(service, PoolThreadService.getInstance());
    }

    @Test
    public void channelCenterIsNBUserCentreAfterLogin() {
        PoolGame.init(activity);
        assertFalse(PoolSdkHelper.hasChannelCenter());
        PoolGame.login(results);
        Loop.until(PoolSdkHelper::hasChannelCenter);
        PoolSdkHelper.openChannelCenter();
        Loop.until(() -> PassportLeftPop.getInstance().isShowing());
    }

    @Test
    public void capabilitiesSettingsAndFeaturesNBLacks() {
        PoolGame.init(activity);
        assertTrue(PoolSdkHelper.hasLogout());
        assertTrue(PoolSdkHelper.hasSwitchAccount());
        // NB offers no exit dialog or area list, and verifyRealName answers with an empty string.
        assertFalse(PoolSdkHelper.hasExitDialog());
        assertFalse(PoolSdkHelper.hasAreaList());
        assertEquals("", PoolSdkHelper.verifyRealName(activity));
        // The channel id and the custom value come from manifest meta-data, here 1001 and raldeto.
        assertEquals("1001", PoolSdkHelper.getGameChannelId());
        assertEquals("raldeto", PoolSdkHelper.getCustomValue());
        assertEquals("0", PoolSdkHelper.getUserType());
        assertEquals("", PoolSdkHelper.getChannelParameter1() + PoolSdkHelper.getChannelParameter2());
        assertEquals("1001", PoolSdkHelper.getAndroidManifestMeta("POOLSDK_CHANNEL_ID"));
        assertEquals("1001", PoolSdkHelper.getGameChannelIdFromManifest(activity));
        assertEquals("raldeto", PoolSdkHelper.getCustomValueFromManifest(activity));
        PoolSdkHelper.expansionInterface("x", results);
        PoolSdkHelper.openForum();
        PoolSdkHelper.showExitDialog(results);
        PoolSdkHelper.paymentSuccess(activity, "{\"orderId\":\"1\"}");
        // The calls NB lacks only log under PoolSdk and never answer results; the 100 ms gives any
        // late callback a chance before the emptiness check.
        Loop.advance(100);
        assertTrue(logs("PoolSdk").containsAll(List.of("no expansion interface", "no forum", "no exit dialog",
                "paymentSuccess:{\"orderId\":\"1\"}")));
        assertTrue(results.isEmpty());
    }

    @Test
    public void callsByNameOnTheChannelProxy() {
        PoolGame.init(activity);
        // With a null map, callFunction runs hasLogout and gives true; with an empty map it gives
        // null, and so does callFunc.
        assertEquals(true, PoolSdkHelper.callFunction("hasLogout", null));
        assertNull(PoolSdkHelper.callFunction("hasLogout", new HashMap<>()));
        assertNull(PoolSdkHelper.callFunc("hasLogout", new HashMap<>()));
        assertTrue(PoolSdkHelper.hasFunction("hasSwitchAccount"));
        // hasFunction is false both for a capability NB lacks and for a name that does not exist.
        assertFalse(PoolSdkHelper.hasFunction("hasExitDialog"));
        assertFalse(PoolSdkHelper.hasFunction("missing"));
    }

    @Test
    public void areaListMatchesTheChosenArea() throws Exception {
        PoolGame.init(activity);
        // The area list comes back through the init listener as code 13, with a JSON body.
        PoolSdkHelper.getAreaListAndMatches(activity);
        JSONObject areas = new JSONObject(area());
        assertEquals(2, areas.getJSONArray("list").length());
        // By default the match is the area whose url is StandInServer.HOST.
        assertEquals(StandInServer.HOST, areas.getJSONObject("match").getString("url"));
        PoolSdkHelper.setMatchArea(activity, "2");
        // Cleared so that area() waits for the new code 13 rather than returning the first one.
        PoolGame.callbacks.clear();
        PoolSdkHelper.getAreaListAndMatches(activity);
        assertEquals("2", new JSONObject(area()).getJSONObject("match").getString("key"));
    }

    @Test
    public void shareOpensTheShareSheet() {
        PoolGame.init(activity);
        PoolSdkHelper.openShareSDK("{\"text\":\"Join me\",\"link\":\"http://127.0.0.1:18090/\"}", 1);
        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share sheet is a chooser whose EXTRA_INTENT holds the send intent; its text joins
        // the share's text and link with one space.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me http://127.0.0.1:18090/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatAndGameEventsAreReported() {
        PoolGame.init(activity);
        PoolSdkHelper.reportChat("hello", "1", "a1", "player", 3, "s1", "server 1");
        PoolSdkHelper.trackEvent(activity, "levelUp", new HashMap<>());
        // The chat report carries the account level 3 as the string "3".
        assertEquals("3", PoolGame.report("content", "hello").get("accountLevel"));
        PoolGame.report("eventType", "levelUp");
    }

    @Test
    public void h5PageCallsThePoolSdk() throws Exception {
        PoolGame.init(activity);
        WebView web = new WebView(activity);
        PoolSdkHelper.setH5GameWebView(activity, web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // setH5GameWebView turns JavaScript on and registers a PoolH5Interface under the name
        // PoolSdk.
        PoolH5Interface js = (PoolH5Interface) shadowOf(web).getJavascriptInterface("PoolSdk");
        js.submitRoleData("{\"callType\":\"1\",\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"10\","
                + "\"serverID\":\"s1\",\"serverName\":\"server 1\",\"custom\":\"c\"}");
        PoolGame.report("type", "enterGame");
        // The result goes back to the page by evaluating poolSdkCallBack with the kind and the
        // role's custom value "c".
        Loop.until(() -> "poolSdkCallBack(\"roleDataSuccess\", \"c\")".equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    @Test
    public void lifecycleReachesNBAndOnDestroyClearsTheHelper() {
        PoolGame.init(activity);
        PoolSdkHelper.onStart();
        PoolSdkHelper.onRestart();
        PoolSdkHelper.onResume();
        PoolSdkHelper.onPause();
        PoolSdkHelper.onStop();
        PoolSdkHelper.onNewIntent(new Intent());
        PoolSdkHelper.onActivityResult(1, 0, null);
        PoolSdkHelper.onConfigurationChanged(activity.getResources().getConfiguration());
        PoolSdkHelper.onSaveInstanceState(new Bundle());
        PoolSdkHelper.onRestoreInstanceState(new Bundle());
        PoolSdkHelper.onWindowFocusChanged(true);
        PoolSdkHelper.onWindowAttributesChanged(new WindowManager.LayoutParams());
        PoolSdkHelper.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        PoolSdkHelper.onDestroy();
        // NB logs plain lifecycle calls and the related calls under two different prefixes,
        // checked separately below.
        List<String> nb = logs("NB");
        for (String call : new String[]{"onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy"}) {
            assertTrue(call, nb.contains("生命周期：" + call));
        }
        for (String call : new String[]{"onNewIntent", "onActivityResult", "onConfigurationChanged", "onSaveInstanceState",
                "onWindowFocusChanged", "onRequestPermissionsResult"}) {
            assertTrue(call, nb.contains("生命周期及相关：" + call));
        }
        // onDestroy clears the helper's context, and hasLogout stays false until applicationStart,
        // after which it is true again.
        assertNull(PoolSdkHelper.getContext());
        assertFalse(PoolSdkHelper.hasLogout());
        PoolSdkHelper.applicationStart(activity.getApplication());
        assertTrue(PoolSdkHelper.hasLogout());
    }

    /**
     * Init, login and a type-1 role: the state the pay tests need before paying.
     */
    private void loginWithRole() {
        PoolGame.init(activity);
        PoolGame.login(results);
        PoolSdkHelper.submitRoleData(PoolGame.role("1"), results);
        results.await("role:role custom");
    }

    /** The area JSON of the init listener's code 13. */
    private static String area() {
        Loop.until(() -> PoolGame.callbacks.stream().anyMatch(c -> c.startsWith("13:")));
        // substring(3) drops the "13:" that PoolGame adds as the code plus a colon.
        return PoolGame.callbacks.stream().filter(c -> c.startsWith("13:")).findFirst().get().substring(3);
    }

    private static List<String> logs(String tag) {
        // Messages Robolectric captured under the tag during the whole test.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
