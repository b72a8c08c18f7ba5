/*
 * Tests the float ball's sidebar after login: its menu rows from the server, the account and
 * customer-service pages, the red dots, a hidden debug prompt, and account changes made on the
 * account page. The web pages are not run. submit finds the form for a job in the page's HTML and
 * fetches its action as a GET. follow hands the page's result link to the WebView's client as the
 * page's navigation, which is how the SDK reacts to each change. Tests then check Passport's saved
 * users and tokens and log in again through the login screens to show the change took.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsano.ui.data.PassportLeftPopItemData;
import com.belsano.ui.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PassportServer;
import standin.StandInServer;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBUserCenterTest extends NBGame {

    @Test
    public void floatBallOpensTheSidebarWithTheServerPagesRedDotsKefuAndHiddenDebugInfo() throws Exception {
        initAndLogin();
        ViewGroup ball = ball();
        // Child 1 of the ball is its red dot; it turns visible once there is something unread, and
        // opening the sidebar hides it.
        View redDot = ball.getChildAt(1);
        Loop.until(() -> redDot.getVisibility() == View.VISIBLE);
        ball.performClick();
        PassportLeftPop sidebar = PassportLeftPop.getInstance();
        assertTrue(sidebar.isShowing());
        assertEquals(View.GONE, redDot.getVisibility());
        View content = sidebar.getContentView();
        ListView list = content.findViewById(id("menuListView"));
        ListAdapter items = list.getAdapter();
        // Four rows, identified by keyword in the order the server gives them.
        assertEquals(4, items.getCount());
        String[] keywords = new String[4];
        for (int i = 0; i < 4; i++) keywords[i] = ((PassportLeftPopItemData) items.getItem(i)).getKeyword();
        assertEquals("account,news,kefu,hidden_button", String.join(",", keywords));
        WebView page = content.findViewById(id("left_pop_web"));
        // The account page shows the logged-in account name, which for accounts registered here
        // starts with p.
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("账号：p"));
        String news = ((PassportLeftPopItemData) items.getItem(1)).getUrl();
        // The fetch is polled until the news page shows the empty-notice text; a checked exception
        // becomes an AssertionError, since the lambda cannot throw it.
        Loop.until(() -> {
            try {
                return fetch(news).contains("暂无新公告");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The kefu row swaps web views: the kefu page shows, and the account page turns INVISIBLE,
        // not GONE.
        list.performItemClick(null, 2, 2);
        WebView kefu = content.findViewById(id("left_pop_web_kf"));
        assertEquals(View.VISIBLE, kefu.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertTrue(shadowOf(kefu).getLastLoadedUrl().startsWith(StandInServer.HOST + "/kefu/?"));

        // The clock moves on five seconds before tapping; four taps on the hidden row show no
        // prompt, and the fifth shows the debug info.
        Loop.advance(5000);
        for (int i = 0; i < 4; i++) list.performItemClick(null, 3, 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PromptDialog);
        list.performItemClick(null, 3, 3);
        PromptDialog debug = prompt("udid:");
        // The debug text holds the session's pfUid on its own line.
        assertTrue(text(debug, "tv_prompt_content").contains("\nuid:" + result(200).get("pfUid") + "\n"));
        // Cancel on the debug prompt copies the text to the clipboard and toasts.
        click(debug, "btn_cancel");
        assertEquals("已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("udid:"));
    }

    @Test
    public void aTapAboveTheSidebarClosesItAndTheBallShowsAgain() {
        initAndLogin();
        ViewGroup ball = ball();
        View content = sidebar();
        assertEquals(View.GONE, ball.getVisibility());
        // Waits until layout has placed the panel below the top, so a touch at y 1 falls above it.
        Loop.until(() -> content.findViewById(id("ll_left_pop")).getTop() > 0);
        // An ACTION_UP at x 10, y 1 lands above the panel and closes the sidebar; the ball shows
        // again once a second has passed.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1, 0));
        assertFalse(PassportLeftPop.getInstance().isShowing());
        Loop.advance(1000);
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    /** The float ball's sidebar, opened; its content. */
    private View sidebar() {
        // Opens the sidebar through the ball's click, the same path a player uses.
        ball().performClick();
        return PassportLeftPop.getInstance().getContentView();
    }

    private WebView accountPage() {
        return sidebar().findViewById(id("left_pop_web"));
    }

    /** Sends the form of the job on the web view's page as a browser would (GET: its hidden fields and these); the answer. */
    private static String submit(WebView web, String job, String fields) throws Exception {
        // The HTML is split at each form tag, and the form whose hidden do field equals the job is
        // chosen; its hidden values are appended as they appear in the page.
        for (String form : fetch(shadowOf(web).getLastLoadedUrl()).split("<form ")) {
            if (form.contains("name=\"do\" value=\"" + job + "\"")) {
                Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
                assertTrue(action.find());
                StringBuilder url = new StringBuilder(action.group(1) + "?" + fields);
                Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
                while (hidden.find()) url.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
                return fetch(url.toString());
            }
        }
        // A job with no matching form fails the test instead of returning nothing.
        throw new AssertionError("no form for " + job);
    }

    /** The page's result link, handed to the web view's client as the page's navigation; the link. */
    private static String follow(WebView web, String html) {
        Matcher link = Pattern.compile("id=\"result\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The SDK sees the link through shouldOverrideUrlLoading as the page's navigation; the
        // link is returned so callers can check its token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        return link.group(1);
    }

    @Test
    public void aPasswordChangedOnTheAccountPageTakesTheNewTokenAndOnlyTheNewPasswordLogsIn() throws Exception {
        String name = initAndLogin();
        WebView page = accountPage();
        // The password form takes the old password and the new one twice, and its result link ends
        // with the new token.
        String link = follow(page, submit(page, "password", "password_old=" + PASSWORD + "&password=secret2&password_repeat=secret2"));
        assertTrue(link.endsWith("&token=" + NB.getInstance().getNBToken()));
        // The saved token for the account is cleared, so the next login needs the password.
        assertEquals("", Passport.getInstance().getUserToken(name));
        // The account page reloads and still shows the same account.
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("账号：" + name));
        PassportLoginNew login = toLoginScreen();
        login(login, name, PASSWORD);
        // The old password is refused with a toast and no 200.
        Loop.until(() -> "账号或密码错误".equals(toast()));
        assertFalse(codes.contains(200));
        login(login, name, "secret2");
        await(200);
    }

    @Test
    public void aPhoneBoundOnTheAccountPageIsSavedAndLogsInWithItsCode() throws Exception {
        initAndLogin();
        String uid = result(200).get("pfUid");
        String phone = newPhone();
        WebView page = accountPage();
        submit(page, "code", "mobile=" + phone);
        // The code job above sends an SMS code, which PassportServer.smsCodes holds under bind:
        // plus the number; the bind job needs it.
        follow(page, submit(page, "bind", "mobile=" + phone + "&smscode=" + PassportServer.smsCodes.get("bind:" + phone)));
        // The bound phone joins the saved users and then logs in to the same uid.
        assertTrue(Passport.getInstance().getUsers().contains(phone));
        PassportLoginNew login = toLoginScreen();
        // tv_title_1 switches the login screen to phone login.
        click(login, "tv_title_1");
        phoneLogin(login, phone);
        await(200);
        assertEquals(uid, result(200).get("pfUid"));
    }

    @Test
    public void aPhoneAccountsPhoneChangedOnTheAccountPageRenamesTheSavedAccount() throws Exception {
        init();
        String phone = newPhone();
        String changed = newPhone();
        phoneLogin(firstLogin(), phone);
        await(200);
        String uid = result(200).get("pfUid");
        WebView page = accountPage();
        submit(page, "code", "mobile=" + changed);
        follow(page, submit(page, "phone", "mobile=" + changed + "&smscode=" + PassportServer.smsCodes.get("bind:" + changed)));
        // Only the new number is saved, so the old phone account was renamed, not duplicated.
        assertEquals(List.of(changed), Passport.getInstance().getUsers());
        BELSANO.getInstance().logout();
        codes.clear();
        results.clear();
        // Login after logout uses the renamed saved account and returns the same uid.
        BELSANO.getInstance().login();
        await(200);
        assertEquals(uid, result(200).get("pfUid"));
    }

    @Test
    public void aCustomerServiceReplyWaitsUnreadAndPutsTheRedDotOnTheKefuRowAndTheBall() throws Exception {
        initAndLogin();
        View redDot = ball().getChildAt(1);
        Loop.until(() -> redDot.getVisibility() == View.VISIBLE);
        View content = sidebar();
        ListView list = content.findViewById(id("menuListView"));
        WebView kefu = content.findViewById(id("left_pop_web_kf"));
        // Row 2 is kefu; its red-point flag and the ball's dot are checked together below.
        PassportLeftPopItemData row = (PassportLeftPopItemData) list.getAdapter().getItem(2);
        list.performItemClick(null, 2, 2);
        submit(kefu, "send", "msg=hello");
        // Switching to row 0 before the reply arrives leaves the reply unread.
        list.performItemClick(null, 0, 0);
        assertFalse(row.isRedPoint());
        assertEquals(View.GONE, redDot.getVisibility());
        // Following the kefu page's result link delivers the reply, which marks both the row and
        // the ball.
        follow(kefu, fetch(shadowOf(kefu).getLastLoadedUrl()));
        assertTrue(row.isRedPoint());
        assertEquals(View.VISIBLE, redDot.getVisibility());
        // Opening kefu reads the reply and clears the row's mark; the page shows the answer that
        // quotes the message.
        list.performItemClick(null, 2, 2);
        assertFalse(row.isRedPoint());
        assertTrue(fetch(shadowOf(kefu).getLastLoadedUrl()).contains("hello”，我们会尽快处理"));
        submit(kefu, "send", "msg=again");
        // The sidebar is closed before the next reply, so it waits unread; reopening the sidebar
        // clears both marks.
        content.findViewById(id("imgClose")).performClick();
        follow(kefu, fetch(shadowOf(kefu).getLastLoadedUrl()));
        assertTrue(row.isRedPoint());
        assertEquals(View.VISIBLE, redDot.getVisibility());
        sidebar();
        assertFalse(row.isRedPoint());
        assertEquals(View.GONE, redDot.getVisibility());
        assertTrue(fetch(shadowOf(kefu).getLastLoadedUrl()).contains("again”，我们会尽快处理"));
    }
}
