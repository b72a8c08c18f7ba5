/*
 * Tests Passport's saved accounts and its login screen under Robolectric, with each test calling
 * init() and then working on the Passport singleton. The account tests call addUser, removeUser
 * and setUserLoginTime directly, then read back the ordered user list, tokens, passwords and login
 * times. The screen tests open PassportLoginNew and check which tab and which labels it shows. The
 * last-login test sets times relative to NBUtils.currentTimeStampSec, so each expected text falls
 * inside one age range.
 */
package com.belsano.main;

import static org.junit.Assert.*;

import android.view.View;

import com.belsano.helper.securepreferences.SecurePreferences;
import com.belsano.helper.utils.NBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The rules the login jobs rest on: the saved account list, the last-login text, the login screen's tab. */
@RunWith(RobolectricTestRunner.class)
public class PassportAccountsTest extends NBGame {
    private Passport passport;

    @Before
    public void setUp() {
        init();
        // Read after init(), so the calls below act on the singleton in the state init leaves it.
        passport = Passport.getInstance();
    }

    @Test
    public void addUserPutsTheNewestFirstOnceAndDropsOthersOfItsUid() {
        passport.addUser("alice", "t1", "1");
        passport.addUser("bob", "t2", "2");
        // Re-adding uid "1" under the same name moves it back to the front with the newer token
        // instead of adding a second entry, so the list stays two long.
        passport.addUser("alice", "t3", "1");
        assertEquals(Arrays.asList("alice", "bob"), passport.getUsers());
        assertEquals("t3", passport.getUserToken("alice"));
        // A different name with the already saved uid "1" replaces alice, so the list keeps one
        // entry per uid, newest first.
        passport.addUser("13912345678", "t4", "1");
        assertEquals(Arrays.asList("13912345678", "bob"), passport.getUsers());
        // An empty name is not saved, and addUser returns null for it.
        assertNull(passport.addUser("", "t5", "3"));
    }

    @Test
    public void aTokenReplacesTheSavedPasswordAndRemoveUserForgetsBoth() {
        // A password written straight into the encrypted preferences file under the account name
        // is what getUserToken returns while no token is saved.
        new SecurePreferences(activity, "newnbsdk.passport.pwd.xml").edit().putString("carol", "secret1").commit();
        assertEquals("secret1", passport.getUserToken("carol"));
        passport.addUser("carol", "t1", "7");
        assertEquals("t1", passport.getUserToken("carol"));
        // Once addUser stores a token for carol, her saved password reads back as empty.
        assertEquals("", passport.getPwd("carol"));
        passport.setUserLoginTime("carol", 1000);
        passport.removeUser("carol");
        assertTrue(passport.getUsers().isEmpty());
        assertEquals("", passport.getUserToken("carol"));
        // After removal the saved login time is gone too, so the interval reads 0.
        assertEquals(0, passport.getUserLoginTimeInterval("carol"));
    }

    /**
     * Stores dave's last login as the given number of seconds before now and returns the text
     * built from it; a negative count puts the login in the future.
     */
    private String lastLoginSecondsAgo(long seconds) {
        passport.setUserLoginTime("dave", NBUtils.currentTimeStampSec() - seconds);
        return passport.getLoginIntervalTimeMsg("dave");
    }

    @Test
    public void lastLoginTextByRange() {
        assertEquals("上次登录 刚刚", lastLoginSecondsAgo(0));
        // 60 seconds still counts as just now, while 90 seconds gives 1 minute, so minutes are cut
        // down to whole numbers (90 / 60 = 1).
        assertEquals("上次登录 刚刚", lastLoginSecondsAgo(60));
        assertEquals("上次登录 1分钟前", lastLoginSecondsAgo(90));
        assertEquals("上次登录 30分钟前", lastLoginSecondsAgo(30 * 60));
        // 119 minutes shows 2 hours, so hours are rounded rather than cut down.
        assertEquals("上次登录 2小时前", lastLoginSecondsAgo(119 * 60));
        // Days show with one decimal place, as in 3.0.
        assertEquals("上次登录 3.0天前", lastLoginSecondsAgo(3 * 86400));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long eightDaysAgo = NBUtils.currentTimeStampSec() - 8 * 86400;
        // From eight days back the text switches to the login's calendar date as yyyy-MM-dd;
        // seconds are multiplied by 1000 because Date takes milliseconds.
        assertEquals("上次登录 " + day.format(new Date(eightDaysAgo * 1000)), lastLoginSecondsAgo(8 * 86400));
        long later = NBUtils.currentTimeStampSec() + 86400;
        // A login time a day in the future also falls to the date form rather than to the just-now
        // text.
        assertEquals("上次登录 " + day.format(new Date(later * 1000)), lastLoginSecondsAgo(-86400));
    }

    @Test
    public void loginScreenOpensOnThePhoneTabThenOnTheTabLastUsed() {
        PassportLoginNew login = firstLogin();
        assertEquals(View.VISIBLE, view(login, "ll_title1").getVisibility());
        assertEquals("联系客服", text(login, "tv_kf_or_more"));
        // Switching to the second tab before closing is what the next open remembers.
        click(login, "tv_title_2");
        login.dismiss();
        // Opened again without arguments, the screen falls back to the remembered tab.
        passport.showLoginNewView();
        login = await(PassportLoginNew.class);
        assertEquals(View.VISIBLE, view(login, "ll_title2").getVisibility());
        assertEquals("忘记密码", text(login, "tv_kf_or_more"));
    }

    @Test
    public void aGivenAccountOpensTheNameTabWithThePhoneMasked() {
        // The account is saved first so the screen has it to show for the given name.
        passport.addUser("13912345678", "t1", "1");
        passport.showLoginNewView(2, "13912345678");
        PassportLoginNew login = await(PassportLoginNew.class);
        assertEquals(View.VISIBLE, view(login, "ll_title2").getVisibility());
        // The phone number shows with its middle four digits replaced by stars.
        assertEquals("139****5678", text(login, "et_username"));
        // The back arrow is visible here, unlike after the one-tap fallback in PassportLoginTest,
        // where it stays invisible.
        assertEquals(View.VISIBLE, view(login, "imgBack").getVisibility());
    }
}
