/*
 * Drives the first login on a fresh device through the screens a user sees. It covers the one-tap
 * fallback, the phone tab with its SMS countdown, and a name login that turns into registration.
 * It also covers quick registration that saves an account image, and the customer-service and menu
 * links. Each test starts from init() and opens PassportLoginNew with firstLogin(), then uses the
 * NBGame helpers click, type, text, view and await to act on views by id name and to wait for the
 * next screen or reply. Loop advances the looper clock for timed steps.
 */
package com.belsano.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsano.ui.dialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.NBPlatform;
import standin.StandInServer;
import testsupport.Loop;

/** First login on a new device: the login screen and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest extends NBGame {

    @Before
    public void setUp() {
        init();
    }

    @Test
    public void oneTapLoginFallsBackToTheLoginScreen() throws Exception {
        // One-tap login is switched on at the platform before start(), so NB reports it as open.
        NBPlatform.oneLogin = true;
        start();
        assertTrue(NB.getInstance().isOpenOneLogin());
        PassportLoginNew login = firstLogin();
        // When the screen is reached by falling back from one-tap login, its back arrow stays
        // invisible.
        assertEquals(View.INVISIBLE, view(login, "imgBack").getVisibility());
    }

    @Test
    public void phoneTabCountsDownAndLogsInWithTheSmsCode() {
        PassportLoginNew login = firstLogin();
        String phone = newPhone();
        phoneLogin(login, phone);
        Button getCode = view(login, "et_get_code");
        // Right after the code is requested, the button is disabled and shows a countdown ending
        // in the retry text.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("）秒后重试"));
        // Once the login completes, the screen is closed and the result holds a non-empty pfUid
        // and pfToken.
        await(200);
        assertFalse(login.isShowing());
        assertFalse(result(200).get("pfUid").isEmpty());
        assertFalse(result(200).get("pfToken").isEmpty());
        assertEquals(phone, Passport.getInstance().lastUser());
        // Advancing the looper clock by 60 seconds runs the countdown out, after which the button
        // is enabled again with its first label.
        Loop.advance(60_000);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void unknownNameIsAskedToRegisterAndRegisters() {
        PassportLoginNew login = firstLogin();
        click(login, "tv_title_2");
        String name = newName();
        type(login, "et_username", name);
        type(login, "et_pwd", "secret1");
        EditText password = view(login, "et_pwd");
        // imgShow toggles the password between shown (HideReturnsTransformationMethod) and hidden
        // (PasswordTransformationMethod), so two clicks return it to hidden.
        click(login, "imgShow");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "imgShow");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A name the server does not know brings up a prompt naming the account; confirming it
        // opens PassportReg with the name filled in.
        click(login, "btn_determine");
        assertTrue(text(await(PromptDialog.class), "tv_prompt_content").contains(name));
        confirm();
        PassportReg reg = await(PassportReg.class);
        assertEquals(name, text(reg, "et_username"));
        type(reg, "et_pwd", "secret1");
        // Registering submits the name and password and logs the new account in, making it the
        // last user.
        click(reg, "btn_reg_login");
        await(200);
        assertEquals(name, Passport.getInstance().lastUser());
    }

    @Test
    public void quickRegisterSavesTheAccountImageToTheGallery() {
        click(firstLogin(), "tv_q_reg");
        PassportSaveAccountImage image = await(PassportSaveAccountImage.class);
        // Quick registration picks the name itself, so the test reads it back as Passport's last
        // user.
        String name = Passport.getInstance().lastUser();
        assertEquals("账号: " + name, text(image, "btn_user"));
        for (String shown : new String[]{"btn_user", "btn_pwd"}) {
            TextView button = view(image, shown);
            // Neither field has a transformation method, so the password shows as plain text in
            // the saved image.
            assertNull("shown as typed", button.getTransformationMethod());
        }
        click(image, "btn_determine");
        // Saving first shows a prompt that mentions the storage permission, before any system
        // request.
        assertTrue(text(await(PromptDialog.class), "tv_prompt_content").contains("存储权限"));
        confirm();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric does not answer the permission request by itself, so the test grants the
        // permissions on the application shadow and hands the result to the fragment tagged
        // "XXPermissions".
        shadowOf(activity.getApplication()).grantPermissions(storage);
        Fragment asking = activity.getFragmentManager().findFragmentByTag("XXPermissions");
        asking.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The toast shows and the screen closes right after the grant; the file is checked only
        // after the login reply arrives.
        assertEquals("账号密码截图已保存", toast());
        assertFalse(image.isShowing());
        await(200);
        // The image lands in the public Downloads folder as "nb" + account name + ".png" and must
        // be non-empty.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "nb" + name + ".png").length() > 0);
    }

    @Test
    public void customerServiceAndTheMenu() {
        PassportLoginNew login = firstLogin();
        click(login, "tv_kf_or_more");
        // On the first tab, tv_kf_or_more opens the /kefu/ page on the server host.
        assertEquals(StandInServer.HOST + "/kefu/", startedUrl());
        click(login, "imgMore");
        // The menu popup shows the SDK version text.
        assertEquals("v 4.1", ((TextView) popup("tv_sdk_version")).getText().toString());
        popup("tv_parents_guardian").performClick();
        assertEquals(StandInServer.HOST + "/html/parent-guardian.html", startedUrl());
        click(login, "imgMore");
        popup("tv_change_pwd").performClick();
        // The test ends once PassportChangePwd shows.
        await(PassportChangePwd.class);
    }
}
