package com.belsano.main;

import static com.belsano.main.PassportStart.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;

/** Retrieve and change password, phone binding after a login, and the human verification a login may ask for. */
@RunWith(RobolectricTestRunner.class)
public class PassportRecoveryTest {
    private final String phone = newPhone();

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        drain();
        PassportServer.askMobileBind = false;
        PassportServer.askHumanVerification = false;
    }

    /** An account made by a phone login, then the login screen of the next login. */
    private PassportLoginNew phoneAccountLoginScreen() {
        phoneLogin(firstLogin(), phone);
        awaitLogin();
        return toLoginScreen();
    }

    @Test
    public void retrievePasswordByTheBoundPhoneThenLogInWithIt() {
        PassportLoginNew login = phoneAccountLoginScreen();
        click(login, "tv_title_2");
        click(login, "tv_kf_or_more");
        PassportRetrievePwd retrieve = await(PassportRetrievePwd.class);
        type(retrieve, "confirmAccountEditT", phone);
        click(retrieve, "confirmAccountBtn");
        PassportRetrievePwdVerify verify = await(PassportRetrievePwdVerify.class);
        assertEquals(phone.substring(0, 3), ((TextView) view(verify, "tv_phone_before")).getText().toString());
        verifyPhone(verify, phone, "newpass1");
        login = await(PassportLoginNew.class);
        assertEquals("密码修改成功", toast());
        click(login, "tv_title_2");
        type(login, "et_username", phone);
        type(login, "et_pwd", "newpass1");
        click(login, "btn_determine");
        awaitLogin();
    }

    @Test
    public void retrievePasswordWithoutAPhoneOpensCustomerService() {
        register(firstLogin(), newName(), "secret1");
        String name = Passport.getInstance().lastUser();
        PassportLoginNew login = toLoginScreen();
        click(login, "tv_title_2");
        click(login, "tv_kf_or_more");
        PassportRetrievePwd retrieve = await(PassportRetrievePwd.class);
        type(retrieve, "confirmAccountEditT", name);
        click(retrieve, "confirmAccountBtn");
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
        awaitLogin();
    }
}
