/*
 * Drives BELSANO pay from a logged-in session with a submitted role. The order goes through NB's
 * pay screen, the web pay page and the finish screen, and the test checks what the game hears: 300
 * when paid, 301 otherwise. payWith picks a method, loads that method's pay page and fetches the
 * HTML the WebView would show. It then hands the result link to the WebView's client as the page's
 * own navigation, which is how the SDK learns the outcome. Each test ends by waiting for NB's
 * paying flag to clear.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsano.helper.NBPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.NBPlatform;
import standin.StandInServer;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBPayTest extends NBGame {
    /**
     * One order shared by a test's pays; role fills it in.
     */
    private final NBPayInfo order = new NBPayInfo();

    private void loginWithRole() {
        initAndLogin();
        role();
    }

    private void role() {
        BELSANO.getInstance().submitServerAndRole(new HashMap<>(Map.of("serverId", "s1", "serverName", "一服", "roleId", "r1",
                "roleName", "勇者", "roleLevel", "1")));
        // A nanoTime suffix makes each call's cpOrderId differ, and the 300 and 301 results are
        // matched on it.
        order.setCpOrderId("cp" + System.nanoTime());
        order.setGoodsId("g60");
        order.setGoodsName("60钻石");
        order.setGoodsDesc("钻石x60");
        // An amount of 600 shows as 6.00元 on the screen, that is 600 divided by 100 with two
        // decimals.
        order.setOrderAmount(600);
    }

    /** The NB pay screen with the server's methods; the pay page of the chosen one; its marker link followed. */
    private Dialog payWith(int method) throws Exception {
        BELSANO.getInstance().pay(order);
        Dialog screen = awaitWith("nbpay_submit");
        assertEquals("60钻石", text(screen, "nbpay_goods_name"));
        assertEquals("6.00元", text(screen, "nbpay_amount"));
        ListView methods = (ListView) view(screen, "pay_method");
        // The server offers two methods and the first is checked by default; the URL check below
        // ties index 0 to the alipay page and 1 to the weixin page.
        assertEquals(2, methods.getAdapter().getCount());
        View first = methods.getAdapter().getView(0, null, methods);
        assertEquals("支付宝", ((TextView) first.findViewById(id("pay_method_name"))).getText().toString());
        assertTrue(((RadioButton) first.findViewById(id("pay_method_radio"))).isChecked());
        if (method != 0) {
            // Clicking row 1 selects the second method, and the short advance lets the selection
            // settle before submit.
            methods.performItemClick(null, method, method);
            Loop.advance(100);
        }
        click(screen, "nbpay_submit");
        WebView page = (WebView) view(awaitWith("nbpay_webview"), "nbpay_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConstNB.API_HOST + (method == 0 ? "/pf/alipay-new/?" : "/pf/weixin/order-info?")));
        // The load callbacks are fired by hand, because the shadow WebView loads nothing itself.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        String html = fetch(url);
        Matcher link = Pattern.compile("id=\"result\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The link's target carries the result, so the test calls shouldOverrideUrlLoading as the
        // page would when navigating.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        return awaitWith("nbpay_finish_title");
    }

    @Test
    public void unpaidAlipayShowsTheFailedScreenAndAnswers301() throws Exception {
        loginWithRole();
        Dialog failed = payWith(0);
        assertEquals("充值失败", text(failed, "nbpay_finish_title"));
        click(failed, "nbpay_finish_close");
        // Closing the failed screen makes 301 the last code.
        assertEquals(301, (int) codes.get(codes.size() - 1));
        assertEquals(order.getCpOrderId(), result(301).get("cpOrderId"));
        Loop.until(() -> !NB.getInstance().isPaying());
    }

    @Test
    public void paidWechatShowsTheSuccessScreenAndAnswers300() throws Exception {
        // The server treats the order as paid, so the finish screen is the success one.
        NBPlatform.paid = true;
        loginWithRole();
        Dialog done = payWith(1);
        assertEquals("充值成功", text(done, "nbpay_finish_title"));
        assertEquals(order.getCpOrderId(), result(300).get("cpOrderId"));
        click(done, "nbpay_finish_btn");
        Loop.until(() -> !NB.getInstance().isPaying());
    }

    @Test
    public void payIsRefusedBeforeLoginAndWhileOneRunsAndClosingTheScreenEndsIt() {
        init();
        BELSANO.getInstance().pay(order);
        assertEquals("请先登录帐号", toast());
        login(register());
        await(200);
        role();
        BELSANO.getInstance().pay(order);
        Dialog screen = awaitWith("nbpay_submit");
        // A second pay while the screen is open only toasts.
        BELSANO.getInstance().pay(order);
        assertEquals("支付正在进行", toast());
        click(screen, "nbpay_close");
        // Closing the pay screen ends the order with 301.
        assertEquals(List.of(100, 200, 301), codes);
        Loop.until(() -> !NB.getInstance().isPaying());
    }

    @Test
    public void realNameIsCheckedOnPay() {
        loginWithRole();
        NBPlatform.realAuthLevel = 2;
        BELSANO.getInstance().pay(order);
        // At level 2 real-name is checked before the pay screen, and a valid commit lets the
        // screen appear.
        NBAuthentication realName = await(NBAuthentication.class);
        type(realName, "et_name", "李四");
        type(realName, "et_number", "110101199003070028");
        click(realName, "btn_determine");
        awaitWith("nbpay_submit");
    }

    @Test
    public void anOrderWithoutMethodsGoesToTheChannelPayWhichAnswers301() {
        // With no methods for the order, pay takes the channel path, which answers 301 and toasts.
        NBPlatform.payMethods = new String[0];
        loginWithRole();
        BELSANO.getInstance().pay(order);
        await(301);
        assertEquals(order.getCpOrderId(), result(301).get("cpOrderId"));
        assertEquals("暂不支持此支付方式，请联系客服.", toast());
        Loop.until(() -> !NB.getInstance().isPaying());
    }

    @Test
    public void aRefusedOrderAnswers301WithAToast() {
        loginWithRole();
        // The server refuses an amount of 0; two toasts show, the generic one and then the
        // server's message, which is the latest.
        order.setOrderAmount(0);
        BELSANO.getInstance().pay(order);
        await(301);
        assertTrue(ShadowToast.showedToast("订单创建失败，请稍候再试."));
        assertEquals("订单金额错误", toast());
        Loop.until(() -> !NB.getInstance().isPaying());

        // An order reply without a data object is refused the same way.
        ConstNB.API_HOST = StandInServer.HOST + "/test/nb";
        // The code is 200 but data is an array, so there is no order object and pay ends with 301.
        answer = "{\"code\":200,\"msg\":\"ok\",\"data\":[]}";
        codes.clear();
        BELSANO.getInstance().pay(order);
        await(301);
        // The regular host is restored so later requests use the usual routes.
        ConstNB.API_HOST = StandInServer.HOST;
        Loop.until(() -> !NB.getInstance().isPaying());
    }
}
