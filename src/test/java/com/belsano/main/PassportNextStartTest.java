package com.belsano.main;

import static com.belsano.main.PassportStart.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsano.ui.dialog.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start on a device that has logged in: auto-login, switching account, the account drop-down. */
@RunWith(RobolectricTestRunner.class)
public class PassportNextStartTest {
    private final String name = newName();

    @Before
    public void setUp() throws Exception {
        start();
        register(firstLogin(), name, "secret1");
        start();
    }

    @After
    public void tearDown() throws Exception {
        drain();
    }

    @Test
    public void autoLoginLogsInTheLastAccount() {
        BELSANO.getInstance().login();
        PassportAutoLogin auto = await(PassportAutoLogin.class);
        assertEquals("欢迎回来," + name, ((TextView) view(auto, "username")).getText().toString());
        awaitLogin();
        assertFalse(auto.isShowing());
    }

    @Test
    public void switchScreenListsTheAccountsAndLogsInThePickedOne() {
        String other = newName();
        register(toLoginScreen(), other, "secret2");
        BELSANO.getInstance().logout();
        results.clear();
        BELSANO.getInstance().login();
        click(await(PassportAutoLogin.class), "switchUsername");
        PassportSwitchLogin switchLogin = await(PassportSwitchLogin.class);
        TextView user = view(switchLogin, "tv_user");
        assertEquals(other, user.getText().toString());
        click(switchLogin, "imgBottom");
        assertEquals(2, ((ListView) popup("userLv")).getAdapter().getCount());
        View row = popupRow(1);
        assertEquals(name, ((TextView) row.findViewById(id("tv_user"))).getText().toString());
        row.findViewById(id("userLl")).performClick();
        assertEquals(name, user.getText().toString());
        click(switchLogin, "btnLogin");
        awaitLogin();
        assertEquals(name, Passport.getInstance().lastUser());
    }

    @Test
    public void dropDownDeletesAccountsAndTheLastEmptiesTheFields() {
        PassportLoginNew login = toLoginScreen();
        click(login, "tv_title_2");
        EditText username = view(login, "et_username");
        assertEquals(name, username.getText().toString());
        click(login, "tv_q_reg");
        await(PromptDialog.class).getCancelBtnView().performClick();
        type(login, "et_pwd", "secret1");
        click(login, "imgBottom");
        popupRow(0).findViewById(id("imgDelete")).performClick();
        confirm();
        assertEquals("", username.getText().toString());
        assertEquals("", ((EditText) view(login, "et_pwd")).getText().toString());
        assertEquals(View.INVISIBLE, view(login, "imgBottom").getVisibility());
        assertTrue(Passport.getInstance().getUsers().isEmpty());
    }
}
