/*
 * Covers later starts on a device that already has an account. setUp registers one account through
 * the first login screen and then calls start(), so each test begins with a saved account and a
 * started SDK. Tests that need a second account register it from toLoginScreen(). The tests then
 * go through auto-login, the switch-account screen and its list, and deleting accounts from the
 * login screen's drop-down.
 */
package com.belsano.main;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start on a device that has logged in: auto-login, switching account, the account drop-down. */
@RunWith(RobolectricTestRunner.class)
public class PassportNextStartTest extends NBGame {
    /**
     * JUnit makes a new instance for each test, so this initializer gives every test a fresh name.
     */
    private final String name = newName();

    @Before
    public void setUp() throws Exception {
        init();
        // Registration happens before start() so that start sees a device with a saved account.
        register(firstLogin(), name, "secret1");
        start();
    }

    @Test
    public void autoLoginLogsInTheLastAccount() {
        // With a saved account, login() shows the auto-login screen greeting the last account, and
        // the screen closes once the login reply arrives.
        BELSANO.getInstance().login();
        PassportAutoLogin auto = await(PassportAutoLogin.class);
        assertEquals("欢迎回来," + name, text(auto, "username"));
        await(200);
        assertFalse(auto.isShowing());
    }

    @Test
    public void switchScreenListsTheAccountsAndLogsInThePickedOne() {
        String other = newName();
        register(toLoginScreen(), other, "secret2");
        PassportSwitchLogin switchLogin = toSwitchScreen();
        // The switch screen preselects the account registered last.
        assertEquals(other, text(switchLogin, "tv_user"));
        click(switchLogin, "imgBottom");
        // The popup lists both accounts; row 1 holds the older one, since the newest is kept
        // first.
        assertEquals(2, ((ListView) popup("userLv")).getAdapter().getCount());
        View row = popupRow(1);
        assertEquals(name, ((TextView) row.findViewById(id("tv_user"))).getText().toString());
        row.findViewById(id("userLl")).performClick();
        // Picking a row puts that account in the field, and logging in makes it the last user.
        assertEquals(name, text(switchLogin, "tv_user"));
        click(switchLogin, "btnLogin");
        await(200);
        assertEquals(name, Passport.getInstance().lastUser());
    }

    @Test
    public void dropDownDeletesAccountsAndTheLastEmptiesTheFields() {
        PassportLoginNew login = toLoginScreen();
        click(login, "tv_title_2");
        assertEquals(name, text(login, "et_username"));
        click(login, "tv_q_reg");
        // Cancelling the quick-register prompt leaves the login screen open.
        await(PromptDialog.class).getCancelBtnView().performClick();
        type(login, "et_pwd", "secret1");
        click(login, "imgBottom");
        // Deleting needs a confirmation, and deleting the only account clears both fields and
        // hides the drop-down arrow.
        popupRow(0).findViewById(id("imgDelete")).performClick();
        confirm();
        assertEquals("", text(login, "et_username"));
        assertEquals("", text(login, "et_pwd"));
        assertEquals(View.INVISIBLE, view(login, "imgBottom").getVisibility());
        assertTrue(Passport.getInstance().getUsers().isEmpty());
    }

    @Test
    public void deletingAnotherAccountRefillsTheLastOneWhoseLoginSendsItUnmasked() {
        String phone = newPhone();
        register(toLoginScreen(), phone, "secret2");
        PassportLoginNew login = toLoginScreen();
        click(login, "tv_title_2");
        click(login, "imgBottom");
        // Row 1 is the older name account; deleting it leaves the phone account, which fills the
        // field masked by NBUtils.hidePhone4.
        popupRow(1).findViewById(id("imgDelete")).performClick();
        confirm();
        assertEquals(NBUtils.hidePhone4(phone), text(login, "et_username"));
        type(login, "et_pwd", "secret2");
        click(login, "btn_determine");
        await(200);
        // Logging in from the masked field still saves the full phone number as the last user, so
        // the login sends the number unmasked.
        assertEquals(phone, Passport.getInstance().lastUser());
    }
}
