package com.belsano.main;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;

/** Retrieve and change password, phone binding after a login, and the human verification a login may ask for. */
@RunWith(RobolectricTestRunner.class)
public class PassportRecoveryTest extends NBGame {
    private final String phone = newPhone();

    @Before
    public void setUp() {
        init();
    }

    /** An account made by a phone login, then the login screen of the next login. */
    private PassportLoginNew phoneAccountLoginScreen() {
        phoneLogin(firstLogin(), phone);
        await(200);
        return toLoginScreen();
    }

    /** The login screen's "forgot password" on the name tab, asked for the account. */
    private void retrievePassword(PassportLoginNew login, String account) {
        click(login, "tv_title_2");
        click(login, "tv_kf_or_more");
        PassportRetrievePwd retrieve = await(PassportRetrievePwd.class);
        type(retrieve, "confirmAccountEditT", account);
        click(retrieve, "confirmAccountBtn");
    }

    @Test
    public void retrievePasswordByTheBoundPhoneThenLogInWithIt() {
        retrievePassword(phoneAccountLoginScreen(), phone);
        PassportRetrievePwdVerify verify = await(PassportRetrievePwdVerify.class);
        assertEquals(phone.substring(0, 3), text(verify, "tv_phone_before"));
        verifyPhone(verify, phone, "newpass1");
        PassportLoginNew login = await(PassportLoginNew.class);
        assertEquals("密码修改成功", toast());
        login(login, phone, "newpass1");
        await(200);
    }

    @Test
    public void retrievePasswordWithoutAPhoneOpensCustomerService() {
        register(firstLogin(), newName(), "secret1");
        String name = Passport.getInstance().lastUser();
        retrievePassword(toLoginScreen(), name);
        PassportRetrievePwdToKf kf = await(PassportRetrievePwdToKf.class);
        click(kf, "btn_kf");
        assertEquals(StandInServer.HOST + "/kefu/", startedUrl());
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
        verifyPhone(await(PassportChangePwdVerify.class), phone, "newpass2");
        await(PassportLoginNew.class);
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void phoneBindingOpensWhenTheLoginReplyAsksForIt() {
        PassportServer.askMobileBind = true;
        register(firstLogin(), newName(), "secret1");
        PassportPhoneBind bind = await(PassportPhoneBind.class);
        type(bind, "et_phone", phone);
        type(bind, "et_code", sendCode(bind, "bind:" + phone));
        click(bind, "btn_determine");
        Loop.until(() -> !bind.isShowing());
        assertEquals("绑定成功", toast());
    }

    @Test
    public void humanVerificationOn887RetriesTheLogin() {
        PassportServer.askHumanVerification = true;
        phoneLogin(firstLogin(), phone);
        AlertDialog check = await(AlertDialog.class);
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(200);
    }
}
