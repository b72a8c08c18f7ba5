/*
 * Drives NBHTTP's post against the StandInServer test route and logs each callback as a string in
 * calls, so tests can wait on its size and compare outcomes in order. The first test checks the
 * request as the server received it. It looks at the common fields from getCommonReqParams and a
 * time within a minute. It also checks a sign recomputed here as HMAC-MD5 over the URL-encoded
 * fields sorted by key, keyed with NB_GAME_KEY from the bundled properties. The second test runs
 * reply codes through the same helper: 200 with or without data, 888 with a toast, 889 held behind
 * a dialog, and a body that is not JSON, mapped to 999.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.PromptDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;
import testsupport.Loop;

@RunWith(RobolectricTestRunner.class)
public class NBHTTPTest extends NBGame {
    /**
     * Callback log in arrival order: success entries carry the data object's text, failed ones the
     * code and message, and tests poll its size to know a post has finished.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets the body the test route returns for this post, then re-inits NBHTTP on the test
     * activity before sending, so each call stands alone.
     */
    private void post(String reply, Map<String, String> params) {
        answer = reply;
        NBHTTP.getInstance().init(activity);
        NBHTTP.getInstance().post(StandInServer.HOST + "/test/nb/post", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            public void onSuccess(JSONObject result) {
                // optJSONObject yields null when data is null or not an object, which is why the
                // second post logs "success null".
                calls.add("success " + result.optJSONObject("data"));
            }

            public void onFailed(JSONObject result) {
                calls.add("failed " + result.optInt("code") + " " + result.optString("msg"));
            }
        });
    }

    @Test
    public void signedRequestReachesTheServerWithTheCommonFieldsAndTheirHmacMd5() throws Exception {
        post("{\"code\":200,\"msg\":\"ok\",\"data\":{}}", new HashMap<>(Map.of("goods_name", "60钻石 & 礼包")));
        Loop.until(() -> calls.size() == 1);
        // TreeMap orders the received fields by key, the order the sign text is rebuilt in below;
        // received.get(0) is the first request the server saw in this test.
        Map<String, String> sent = new TreeMap<>(received.get(0));
        assertEquals(List.of("1001", "cm", "4.1", "1.0", "com.raldeto.king", "android", NBUtils.getSPUuid(activity), "60钻石 & 礼包"),
                List.of(sent.get("game_id"), sent.get("pf_key"), sent.get("sdk_ver"), sent.get("game_ver"),
                        sent.get("bundle_id"), sent.get("plat"), sent.get("udid"), sent.get("goods_name")));
        // The time field is in seconds and must be within 60 of the test's own clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(sent.get("time"))) < 60);

        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/META-INF/belsano.properties")) {
            settings.load(in);
        }
        // The sign is taken out before the text is built, so it is not part of what is signed.
        String sign = sent.remove("sign");
        StringJoiner text = new StringJoiner("&");
        for (Map.Entry<String, String> field : sent.entrySet()) {
            // Keys and values are form-encoded in UTF-8, so the space in the goods name becomes +
            // and the & becomes %26, and the pairs are then joined with &.
            text.add(URLEncoder.encode(field.getKey(), "UTF-8") + "=" + URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(settings.getProperty("NB_GAME_KEY").getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        // %032x pads the unsigned 128-bit MAC to 32 lowercase hex digits, so a digest with a
        // leading zero byte still compares equal.
        assertEquals(String.format("%032x", new BigInteger(1, mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)))), sign);
    }

    @Test
    public void postPassesOnly200AsSuccessWithOrWithoutDataToasts888ShowsADialogFor889AndMapsANonJsonBodyTo999() {
        post("{\"code\":200,\"msg\":\"ok\",\"data\":{\"n\":1}}", new HashMap<>());
        Loop.until(() -> calls.size() == 1);
        assertEquals("success {\"n\":1}", calls.get(0));

        post("{\"code\":200,\"msg\":\"ok\",\"data\":null}", new HashMap<>());
        Loop.until(() -> calls.size() == 2);
        assertEquals("success null", calls.get(1));

        post("{\"code\":888,\"msg\":\"签名错误\",\"data\":{}}", new HashMap<>());
        Loop.until(() -> calls.size() == 3);
        assertEquals("failed 888 签名错误", calls.get(2));
        assertEquals("签名错误", toast());

        post("{\"code\":889,\"msg\":\"账号已冻结\",\"data\":[]}", new HashMap<>());
        // The 889 reply holds its failed callback behind the dialog, so calls stays at 3 until the
        // confirm button is clicked.
        PromptDialog frozen = prompt("账号已冻结");
        assertEquals(3, calls.size());
        click(frozen, "btn_determine");
        assertEquals("failed 889 账号已冻结", calls.get(3));

        post("<html>busy</html>", new HashMap<>());
        Loop.until(() -> calls.size() == 5);
        // A body that is not JSON reaches onFailed with code 999 and a message that carries the
        // raw body.
        assertEquals("failed 999 JSON解析错误：<html>busy</html>", calls.get(4));
    }
}
