package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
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

import standin.StandInServer;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBUserCenterTest extends NBGame {

    @Test
    public void floatBallOpensTheSidebarWithTheServerPagesRedDotsKefuAndHiddenDebugInfo() throws Exception {
        initAndLogin();
        ViewGroup ball = ball();
        View redDot = ball.getChildAt(1);
        Loop.until(() -> redDot.getVisibility() == View.VISIBLE);
        ball.performClick();
        PassportLeftPop sidebar = PassportLeftPop.getInstance();
        assertTrue(sidebar.isShowing());
        assertEquals(View.GONE, redDot.getVisibility());
        View content = sidebar.getContentView();
        ListView list = content.findViewById(id("menuListView"));
        ListAdapter items = list.getAdapter();
        assertEquals(4, items.getCount());
        String[] keywords = new String[4];
        for (int i = 0; i < 4; i++) keywords[i] = ((PassportLeftPopItemData) items.getItem(i)).getKeyword();
        assertEquals("account,news,kefu,hidden_button", String.join(",", keywords));
        WebView page = content.findViewById(id("left_pop_web"));
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("账号：p"));
        String news = ((PassportLeftPopItemData) items.getItem(1)).getUrl();
        Loop.until(() -> {
            try {
                return fetch(news).contains("暂无新公告");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        list.performItemClick(null, 2, 2);
        WebView kefu = content.findViewById(id("left_pop_web_kf"));
        assertEquals(View.VISIBLE, kefu.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertTrue(shadowOf(kefu).getLastLoadedUrl().startsWith(StandInServer.HOST + "/kefu/?"));

        Loop.advance(5000);
        for (int i = 0; i < 4; i++) list.performItemClick(null, 3, 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PromptDialog);
        list.performItemClick(null, 3, 3);
        PromptDialog debug = prompt("udid:");
        assertTrue(text(debug, "tv_prompt_content").contains("\nuid:" + result(200).get("pfUid") + "\n"));
        click(debug, "btn_cancel");
        assertEquals("已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("udid:"));
    }
}
