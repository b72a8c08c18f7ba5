/*
 * Tests password recovery and change, phone binding, and the human verification a login can ask
 * for. phoneAccountLoginScreen makes an account with an SMS login and reopens the login screen.
 * retrievePassword walks that screen's second tab to PassportRetrievePwd and submits an account.
 * Flags on PassportServer make the server ask for binding or verification. The last test posts the
 * login request itself through NBHTTP, so it can collect the failure codes and compare the
 * challenges shown in successive dialogs.
 */
package com.belsano.main;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;

/** Retrieve and change password, phone binding after a login, and the human verification a login may ask for. */
@RunWith(RobolectricTestRunner.class)
public class PassportRecoveryTest extends NBGame {
    /**
     * JUnit creates a new instance per test, so each test gets a fresh phone number.
     */
    private final String phone = newPhone();

    @Before
    public void setUp() {
        init();
    }

    /** An account made by a phone login, then the login screen of the next login. */
    private PassportLoginNew phoneAccountLoginScreen() {
        phoneLogin(firstLogin(), phone);
        // Waiting lets the login finish, so the account exists before the login screen is
        // reopened.
        await(200);
        return toLoginScreen();
    }

    /** The login screen's "forgot password" on the name tab, asked for the account. */
    private void retrievePassword(PassportLoginNew login, String account) {
        click(login, "tv_title_2");
        // On the second tab, tv_kf_or_more is the forgot-password link, as PassportAccountsTest
        // checks.
        click(login, "tv_kf_or_more");
        PassportRetrievePwd retrieve = await(PassportRetrievePwd.class);
        type(retrieve, "confirmAccountEditT", account);
        click(retrieve, "confirmAccountBtn");
    }

    @Test
    public void retrievePasswordByTheBoundPhoneThenLogInWithIt() {
        retrievePassword(phoneAccountLoginScreen(), phone);
        PassportRetrievePwdVerify verify = await(PassportRetrievePwdVerify.class);
        // The verify screen shows the first three digits of the bound phone.
        assertEquals(phone.substring(0, 3), text(verify, "tv_phone_before"));
        // The new password given here is five characters, which the screen refuses with a toast
        // asking for at least 6; a valid one is typed next.
        verifyPhone(verify, phone, "12345");
        Loop.until(() -> "密码至少6位".equals(toast()));
        type(verify, "et_new_pwd", "newpass1");
        click(verify, "btnChangePwd");
        PassportLoginNew login = await(PassportLoginNew.class);
        assertEquals("密码修改成功", toast());
        // The new password then works for a login with the phone number.
        login(login, phone, "newpass1");
        await(200);
    }

    @Test
    public void retrievePasswordWithoutAPhoneOpensCustomerService() {
        register(firstLogin(), newName(), "secret1");
        String name = Passport.getInstance().lastUser();
        // An account registered by name has no bound phone, so retrieval leads to
        // PassportRetrievePwdToKf instead of the verify screen.
        retrievePassword(toLoginScreen(), name);
        PassportRetrievePwdToKf kf = await(PassportRetrievePwdToKf.class);
        click(kf, "btn_kf");
        assertEquals(StandInServer.HOST + "/kefu/", startedUrl());
        // Its back arrow returns to the login screen.
        click(kf, "imgBack");
        await(PassportLoginNew.class);
    }

    @Test
    public void changePasswordVerifiesThePhoneThenSetsTheNewOne() {
        PassportLoginNew login = phoneAccountLoginScreen();
        click(login, "imgMore");
        popup("tv_change_pwd").performClick();
        PassportChangePwd change = await(PassportChangePwd.class);
        type(change, "etUser", phone);
        click(change, "btnNext");
        // Given a valid new password, verification returns to the login screen with the success
        // toast.
        verifyPhone(await(PassportChangePwdVerify.class), phone, "newpass2");
        await(PassportLoginNew.class);
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void phoneBindingOpensWhenTheLoginReplyAsksForIt() {
        // Makes the login reply ask for a phone binding, so registering opens PassportPhoneBind.
        PassportServer.askMobileBind = true;
        register(firstLogin(), newName(), "secret1");
        PassportPhoneBind bind = await(PassportPhoneBind.class);
        type(bind, "et_phone", phone);
        // The code typed is the one sendCode returns for "bind:" plus the phone.
        type(bind, "et_code", sendCode(bind, "bind:" + phone));
        click(bind, "btn_determine");
        Loop.until(() -> !bind.isShowing());
        assertEquals("绑定成功", toast());
    }

    @Test
    public void humanVerificationOn887RetriesTheLogin() {
        // With this flag the login reply carries code 887, which shows a verification AlertDialog;
        // confirming it retries the login, which then completes.
        PassportServer.askHumanVerification = true;
        phoneLogin(firstLogin(), phone);
        AlertDialog check = await(AlertDialog.class);
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(200);
    }

    @Test
    public void aWrongAnswerToTheChallengeGetsANewOneWhoseDialogAnswersIt() {
        PassportServer.askHumanVerification = true;
        List<Integer> failed = new ArrayList<>();
        // Copied into a HashMap because Map.of is immutable and the test adds the challenge fields
        // later.
        Map<String, String> p = new HashMap<>(Map.of("username", newName(), "password", "secret1"));
        AlertDialog first = humanVerification(p, failed);
        // The first dialog is closed with its negative button, and its challenge is still read
        // from its message.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String challenge = challenge(first);
        p.put("captcha_challenge", challenge);
        // This answer to the challenge is refused, and the next dialog must carry a different
        // challenge.
        p.put("captcha_validate", "0".repeat(32));
        p.put("captcha_seccode", "0".repeat(32) + "|jordan");
        AlertDialog second = humanVerification(p, failed);
        assertNotEquals(challenge, challenge(second));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.until(() -> failed.size() == 2);
        assertEquals(List.of(887, 404), failed);
    }

    /** A name login posted as the client posts it, up to the verification dialog that its 887 shows. */
    private AlertDialog humanVerification(Map<String, String> p, List<Integer> failed) {
        // The dialog showing before the post is kept, so the wait below returns only a newly shown
        // one.
        AlertDialog before = shown(AlertDialog.class);
        // A copy is passed, so p, which the caller reuses, is not the map handed in.
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login", NBHTTP.getCommonReqParams(new HashMap<>(p)), new NBHTTPResult() {
            public void onSuccess(JSONObject result) {
            }

            public void onFailed(JSONObject result) {
                // Only failures are recorded, by their code.
                failed.add(result.optInt("code"));
            }
        });
        Loop.until(() -> shown(AlertDialog.class) != null && shown(AlertDialog.class) != before);
        return shown(AlertDialog.class);
    }

    private static String challenge(AlertDialog dialog) {
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The challenge is the message's last line; with no newline, lastIndexOf gives -1, so
        // substring starts at 0 and takes the whole message.
        return message.substring(message.lastIndexOf('\n') + 1);
    }
}
