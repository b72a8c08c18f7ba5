package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belsano.helper.NBServerRoleSubmitTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals(NB.getInstance().getNBToken(), login.get("pfToken"));
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/user-login"));
        assertEquals(login.get("pfUid"), NBPlatform.events.get("/belsano/user-login").get("pf_uid"));

        BELSANO.getInstance().login();
        assertEquals("帐号已登录", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(100, 200, 200), codes);
        assertEquals(login, results.get(2));
    }

    @Test
    public void maintenanceDialogStopsTheLogin() {
        NBPlatform.maintenance = "停服维护至10:00";
        init();
        login(register());
        prompt("停服维护至10:00");
        assertFalse(NB.getInstance().isLogined());
        assertEquals(List.of(100), codes);
    }

    @Test
    public void realNameLevelOneCanBeSkipped() {
        NBPlatform.realAuthLevel = 1;
        init();
        login(register());
        NBAuthentication realName = showing(NBAuthentication.class);
        assertEquals(NBPlatform.realAuthTips, text(realName, "authentication_msg"));
        click(realName, "btn_cancel");
        await(200);
        assertFalse(realName.isShowing());
    }

    @Test
    public void realNameLevelTwoMustBeCommittedWithAValidId() {
        NBPlatform.realAuthLevel = 2;
        init();
        login(register());
        NBAuthentication realName = showing(NBAuthentication.class);
        assertEquals(View.GONE, view(realName, "btn_cancel").getVisibility());
        assertEquals(View.GONE, view(realName, "go_Shutdown").getVisibility());
        ((EditText) view(realName, "et_name")).setText("张三");
        ((EditText) view(realName, "et_number")).setText("1234");
        click(realName, "btn_determine");
        Loop.until(() -> "请输入正确的姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codes.contains(200));
        ((EditText) view(realName, "et_number")).setText("11010119900307001X");
        click(realName, "btn_determine");
        await(200);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(realName.isShowing());
    }

    @Test
    public void roleDataInBothFormsReachesTheServerAndTheTrackers() {
        ConstSDK.KS_ID = "10086";
        ConstSDK.KS_APP_NAME = "king";
        initAndLogin();
        String uid = result(200).get("pfUid");
        Map<String, String> info = new HashMap<>();
        info.put("cpUid", "cp9");
        info.put("serverId", "s1");
        info.put("serverName", "一服");
        info.put("roleId", "r7");
        info.put("roleName", "勇者");
        info.put("roleLevel", "3");
        info.put("roleCreateTime", "1700000000");
        BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, info);
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/server-role"));
        Map<String, String> event = NBPlatform.events.get("/belsano/server-role");
        assertEquals("create_role", event.get("submit_type"));
        assertEquals(List.of("s1", "一服", "r7", "勇者", "3", "1700000000", uid, "cp9"), List.of(event.get("server_id"),
                event.get("server_name"), event.get("role_id"), event.get("role_name"), event.get("role_level"),
                event.get("role_time"), event.get("pf_uid"), event.get("cp_uid")));

        NBPlatform.events.clear();
        Map<String, String> levelUp = new HashMap<>();
        levelUp.put("roleLevel", "4");
        BELSANO.getInstance().submitServerAndRole(levelUp);
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/server-role"));
        event = NBPlatform.events.get("/belsano/server-role");
        assertEquals(List.of("enter_game", "r7", "勇者", "4"), List.of(event.get("submit_type"), event.get("role_id"),
                event.get("role_name"), event.get("role_level")));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(log -> log.msg.equals("level 4")));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(log -> log.msg.equals("create role 勇者")));
    }

    @Test
    public void onlineTimerReportsWhileRunningAndExitAnswers500() {
        initAndLogin();
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/game-online"));
        assertEquals("mobile", NBPlatform.events.get("/belsano/game-online").get("net_type"));
        View ball = ball();
        BELSANO.getInstance().exit();
        assertEquals(500, (int) codes.get(codes.size() - 1));
        assertEquals(null, ball.getParent());
    }

    @Test
    public void logoutAnswers400WithTheActiveAccountThenClearsTheSession() {
        initAndLogin();
        Map<String, String> login = result(200);
        View ball = ball();
        BELSANO.getInstance().logout();
        assertEquals(login, result(400));
        assertFalse(NB.getInstance().isLogined());
        assertEquals("", NB.getInstance().getNBToken());
        assertEquals(null, ball.getParent());
        Loop.until(() -> NBPlatform.events.containsKey("/belsano/user-logout"));
        assertEquals(login.get("pfUid"), NBPlatform.events.get("/belsano/user-logout").get("pf_uid"));
    }

    @Test
    public void switchAccountAnswers400ThenLogsInAgain() {
        String name = initAndLogin();
        BELSANO.getInstance().switchAccount();
        assertEquals(List.of(100, 200, 400), codes);
        assertEquals("欢迎回来," + name, text(showing(PassportAutoLogin.class), "username"));
        Loop.until(() -> codes.size() == 4);
        assertEquals(200, (int) codes.get(3));
        assertNotEquals(results.get(1).get("pfToken"), results.get(3).get("pfToken"));
    }
}
