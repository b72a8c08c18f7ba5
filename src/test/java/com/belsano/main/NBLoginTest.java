/*
 * Covers the game-facing login flow after init. It checks NB's check of a Passport login and the
 * maintenance and real-name screens that stop or delay it. It also covers role submission in both
 * forms, the online timer and exit, logout, and switching accounts. Tests read the game callback
 * through codes and results, where 200 carries pfUid and pfToken, and read server-side reports
 * through event by report path. NBPlatform fields set before init choose what the server does. A
 * login while already logged in answers from the cached result without asking again.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belsano.helper.NBServerRoleSubmitTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.NBPlatform;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBLoginTest extends NBGame {

    @Test
    public void passportLoginIsCheckedByNbThenALoginWhileLoggedInAnswersTheCache() {
        initAndLogin();
        Map<String, String> login = result(200);
        assertFalse(login.get("pfUid").isEmpty());
        // The pfToken handed to the game is the same token NB keeps for its own requests.
        assertEquals(NB.getInstance().getNBToken(), login.get("pfToken"));
        assertEquals(login.get("pfUid"), event("/belsano/user-login").get("pf_uid"));

        BELSANO.getInstance().login();
        assertEquals("帐号已登录", toast());
        // The repeat login adds a third code, 200 again, with a result equal to the first login's.
        assertEquals(List.of(100, 200, 200), codes);
        assertEquals(login, results.get(2));
    }

    @Test
    public void maintenanceDialogStopsTheLogin() {
        NBPlatform.maintenance = "停服维护至10:00";
        init();
        login(register());
        prompt("停服维护至10:00");
        // The maintenance prompt ends the flow before NB marks the session logged in, so only
        // init's 100 is recorded.
        assertFalse(NB.getInstance().isLogined());
        assertEquals(List.of(100), codes);
    }

    /** The real-name screen a login of a new account meets at that level of the server. */
    private NBAuthentication realNameAtLogin(int level) {
        // The level is set before init so the new account's login meets the real-name screen,
        // awaited as an NBAuthentication dialog.
        NBPlatform.realAuthLevel = level;
        init();
        login(register());
        return await(NBAuthentication.class);
    }

    @Test
    public void realNameLevelOneCanBeSkipped() {
        NBAuthentication realName = realNameAtLogin(1);
        assertEquals(NBPlatform.realAuthTips, text(realName, "authentication_msg"));
        click(realName, "btn_cancel");
        await(200);
        // Skipping at level 1 still completes the login with 200 and closes the screen.
        assertFalse(realName.isShowing());
    }

    @Test
    public void realNameLevelTwoMustBeCommittedWithAValidId() {
        NBAuthentication realName = realNameAtLogin(2);
        // At level 2 both ways out are hidden, so a valid commit is the only path on.
        assertEquals(View.GONE, view(realName, "btn_cancel").getVisibility());
        assertEquals(View.GONE, view(realName, "go_Shutdown").getVisibility());
        type(realName, "et_name", "张三");
        // A four-character id number is refused with a toast and the login does not complete; the
        // same dialog then takes an 18-character id.
        type(realName, "et_number", "1234");
        click(realName, "btn_determine");
        Loop.until(() -> "请输入正确的姓名和身份证号".equals(toast()));
        assertFalse(codes.contains(200));
        type(realName, "et_number", "11010119900307001X");
        click(realName, "btn_determine");
        await(200);
        assertEquals("实名认证成功", toast());
        assertFalse(realName.isShowing());
    }

    @Test
    public void roleDataInBothFormsReachesTheServerAndTheTrackers() {
        // Tracker ids are set before init; the last assertions read that tracker's log lines from
        // ShadowLog under the tag TurboAgent.
        ConstSDK.KS_ID = "10086";
        ConstSDK.KS_APP_NAME = "king";
        initAndLogin();
        String uid = result(200).get("pfUid");
        // The typed form maps the camelCase keys to the server's snake_case fields, and pf_uid
        // comes from the session, not the map.
        BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, new HashMap<>(Map.of("cpUid", "cp9",
                "serverId", "s1", "serverName", "一服", "roleId", "r7", "roleName", "勇者", "roleLevel", "3", "roleCreateTime", "1700000000")));
        Map<String, String> event = event("/belsano/server-role");
        assertEquals("create_role", event.get("submit_type"));
        assertEquals(List.of("s1", "一服", "r7", "勇者", "3", "1700000000", uid, "cp9"), List.of(event.get("server_id"),
                event.get("server_name"), event.get("role_id"), event.get("role_name"), event.get("role_level"),
                event.get("role_time"), event.get("pf_uid"), event.get("cp_uid")));

        // Clearing the events makes event() find the second report, not the first.
        NBPlatform.events.clear();
        // The untyped form reports enter_game and keeps the role id and name from the earlier
        // call; only the level changes, to 4.
        BELSANO.getInstance().submitServerAndRole(new HashMap<>(Map.of("roleLevel", "4")));
        event = event("/belsano/server-role");
        assertEquals(List.of("enter_game", "r7", "勇者", "4"), List.of(event.get("submit_type"), event.get("role_id"),
                event.get("role_name"), event.get("role_level")));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(log -> log.msg.equals("level 4")));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(log -> log.msg.equals("create role 勇者")));
    }

    @Test
    public void onlineTimerReportsWhileRunningAndExitAnswers500() {
        initAndLogin();
        // The online report starts after login and sends net_type as mobile in this environment.
        assertEquals("mobile", event("/belsano/game-online").get("net_type"));
        View ball = ball();
        BELSANO.getInstance().exit();
        assertEquals(500, (int) codes.get(codes.size() - 1));
        // Exit answers 500 last and detaches the float ball from its parent.
        assertEquals(null, ball.getParent());
    }

    @Test
    public void gameParametersThatLandAfterOnDestroyPutNoBallOnTheDestroyedGame() throws Exception {
        // A separate game activity is used so that it can be destroyed while its requests are
        // still pending.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        initAndLogin();
        BELSANO.getInstance().exit();
        game.destroy();
        BELSANO.getInstance().onDestroy();
        // Late replies land after onDestroy, yet the decor view must still hold only its one
        // original child, with no ball added.
        settleRequests();
        assertEquals(1, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void logoutAnswers400WithTheActiveAccountThenClearsTheSession() {
        initAndLogin();
        Map<String, String> login = result(200);
        View ball = ball();
        BELSANO.getInstance().logout();
        // Logout answers 400 with the same map the login gave, then clears the session and empties
        // the token.
        assertEquals(login, result(400));
        assertFalse(NB.getInstance().isLogined());
        assertEquals("", NB.getInstance().getNBToken());
        assertEquals(null, ball.getParent());
        assertEquals(login.get("pfUid"), event("/belsano/user-logout").get("pf_uid"));
    }

    @Test
    public void switchAccountAnswers400ThenLogsInAgain() {
        String name = initAndLogin();
        BELSANO.getInstance().switchAccount();
        assertEquals(List.of(100, 200, 400), codes);
        // After the switch, the auto-login screen greets the saved account, and a new login
        // follows on its own as the fourth code.
        assertEquals("欢迎回来," + name, text(await(PassportAutoLogin.class), "username"));
        Loop.until(() -> codes.size() == 4);
        assertEquals(200, (int) codes.get(3));
        // A new token is issued: index 1 is the first 200 and index 3 the second.
        assertNotEquals(results.get(1).get("pfToken"), results.get(3).get("pfToken"));
    }
}
