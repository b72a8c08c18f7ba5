/*
 * Stand-in for the NB platform server (the sign-in and billing service the NB SDK calls at API_HOST
 * and EVENT_HOST): the game check, the login check, real name, the sidebar and its pages, red dots,
 * orders with their Alipay and WeChat pages, the policy pages, the update APK and the /belsano/ events.
 * Every API call must carry the game id and the HMAC-MD5 sign made with the game key of the shipped
 * META-INF/belsano.properties; its answers come from the request and the state kept here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class NBPlatform {
    // Settings that tests set; the defaults are the plain happy path.
    /** real_auth on login and on pay for a uid not yet real-named: 0 none, 1 skippable, 2 required. */
    public static int realAuthLevel = 0;
    public static String realAuthTips = "根据国家规定，游戏用户需要进行实名认证";
    /** Non-empty: /user/login answers that the server is under maintenance, with this message. */
    public static String maintenance = "";
    /** version_info in /game/check: 0 none, 1 optional update, 2 forced update. */
    public static int update = 0;
    /** up_method of version_info: 1 in-app download of the served APK, 0 the browser. */
    public static int updateMethod = 1;
    /** notice in /game/check: 0 none, 1 or 2 its type. */
    public static int noticeType = 0;
    /** onelogin in /game/check. */
    public static boolean oneLogin = false;
    /** The pay methods of an order; none sends the order to the channel's pay. */
    public static String[] payMethods = {"alipay", "weixin"};
    /** The pay pages answer paid; only test code sets this. */
    public static boolean paid = false;

    /** The last request of each /belsano/ event path, by path. */
    public static final Map<String, Map<String, String>> events = new ConcurrentHashMap<>();

    static final String GAME_ID;
    static final String GAME_KEY;
    static final Random RANDOM = new Random();
    private static final String HOST = StandInServer.HOST;
    private static final String MARKER = "belsano_e9jGvY8C_";
    private static final Set<String> COMMON = Set.of("game_id", "pf_key", "sdk_ver", "game_ver", "bundle_id", "plat",
            "chid", "udid", "time", "imei1", "imei2", "ua", "mac", "meid", "uuid", "android_id", "oaid", "debug", "sign");
    private static final Map<String, String> PAY_NAMES = Map.of("alipay", "支付宝", "weixin", "微信支付", "pf", "平台币");
    private static final Map<String, String[]> HTML = Map.of(
            "privacy-policy.html", new String[]{"隐私政策", "本游戏仅为提供服务收集必要的信息。"},
            "register-policy.html", new String[]{"注册协议", "注册即表示您同意遵守本协议。"},
            "parent-guardian.html", new String[]{"家长监护", "家长可通过客服申请对未成年人账号的监护。"},
            "notice.html", new String[]{"系统公告", "欢迎来到游戏，祝您游戏愉快。"});
    private static final Map<String, String> FIELDS = Map.of("password_old", "原密码", "password", "新密码",
            "password_repeat", "确认新密码", "mobile", "手机号", "smscode", "短信验证码", "msg", "您的问题");

    private static final Map<String, String> sessions = new ConcurrentHashMap<>();    // NB token -> uid
    private static final Set<String> realNamed = ConcurrentHashMap.newKeySet();        // uids
    private static final Set<String> messagesRead = ConcurrentHashMap.newKeySet();     // uids that acked
    private static final Map<String, String> chats = new ConcurrentHashMap<>();       // uid -> customer-service chat
    private static final Map<String, String> replies = new ConcurrentHashMap<>();     // uid -> unread reply
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger orderCount = new AtomicInteger();

    static {
        Properties settings = new Properties();
        try (InputStream in = NBPlatform.class.getResourceAsStream("/META-INF/belsano.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        GAME_ID = settings.getProperty("NB_GAME_ID").trim();
        GAME_KEY = settings.getProperty("NB_GAME_KEY").trim();
    }

    private static final class Order {
        final String uid;
        final int amount;
        boolean paid;

        Order(String uid, int amount) {
            this.uid = uid;
            this.amount = amount;
        }
    }

    /** A signed API call: its decoded parameters in, the JSON reply text out. */
    interface Api {
        String answer(Map<String, String> p) throws IOException;
    }

    public static void register(StandInServer server) {
        server.route("/game/check", api(NBPlatform::gameCheck));
        server.route("/user/login", api(NBPlatform::userLogin));
        server.route("/user/real-auth", api(NBPlatform::realAuth));
        server.route("/platform/game/sys-param", api(NBPlatform::sysParam));
        server.route("/redpoint/check", api(NBPlatform::redPointCheck));
        server.route("/redpoint/ack", api(NBPlatform::redPointAck));
        server.route("/pay/order", api(NBPlatform::payOrder));
        server.route("/pf/alipay-new/", exchange -> payPage(exchange, "支付宝收银台"));
        server.route("/pf/weixin/order-info", exchange -> payPage(exchange, "微信支付"));
        server.route("/html/", NBPlatform::htmlPage);
        server.route("/center/", NBPlatform::centerPage);
        server.route("/kefu/", NBPlatform::kefu);
        server.route("/img/", NBPlatform::image);
        server.route("/download/", NBPlatform::apk);
        for (String event : new String[]{"user-login", "user-logout", "server-role", "game-online", "device-start"}) {
            String path = "/belsano/" + event;
            server.route(path, api(p -> event(path, p)));
        }
    }

    private static String gameCheck(Map<String, String> p) {
        Map<String, Object> data = obj("pfid", "nb" + GAME_ID, "onelogin", oneLogin ? "1" : "0",
                "parent_url", HOST + "/html/parent-guardian.html", "onln_invl", 120, "stat_api_host", HOST,
                "rp_host", HOST, "pagehost", HOST, "agreement", "1", "agr_ver", 1,
                "kefu", obj("appkey", GAME_ID, "robot_id", "1", "robot_tid", "1", "session_opt", "", "session_id", "",
                        "url", HOST + "/kefu/", "qq", "800800800"));
        if (update != 0) {
            String current = p.getOrDefault("game_ver", "");
            String newest = nextVersion(current);
            data.put("version_info", obj("min_ver", update == 2 ? newest : current, "version", newest,
                    "intro", "新版本 " + newest + " 已发布\\n修复了已知问题", "up_method", updateMethod,
                    "url", HOST + "/download/" + p.get("bundle_id") + "_v" + newest + ".apk"));
        }
        if (noticeType != 0) {
            data.put("notice", obj("type", noticeType, "title", "系统公告", "intro", "欢迎来到游戏\\n祝您游戏愉快",
                    "url", HOST + "/html/notice.html"));
        }
        return reply(200, "ok", data);
    }

    private static String nextVersion(String version) {
        Matcher last = Pattern.compile("(\\d+)$").matcher(version);
        return last.find() ? version.substring(0, last.start()) + (Long.parseLong(last.group(1)) + 1) : version + "1";
    }

    private static String userLogin(Map<String, String> p) {
        String uid = p.get("openid");
        if (!PassportServer.isLoggedIn(uid, p.get("token"))) {
            return reply(406, "登录已失效，请重新登录", null);
        }
        if (!maintenance.isEmpty()) {
            return reply(200, "ok", obj("server", 1, "msg", maintenance));
        }
        String token = hex(16);
        sessions.put(token, uid);
        return reply(200, "ok", obj("server", 0, "msg", "", "uid", uid, "token", token, "extra", "",
                "real_auth", realAuthOf(uid), "ra_tips", realAuthTips));
    }

    private static int realAuthOf(String uid) {
        return realNamed.contains(uid) ? 0 : realAuthLevel;
    }

    private static String realAuth(Map<String, String> p) {
        if (!sessions.containsValue(p.getOrDefault("pf_uid", ""))) {
            return expired();
        }
        if (p.getOrDefault("rn_name", "").trim().isEmpty() || !p.getOrDefault("rn_id", "").matches("\\d{17}[\\dXx]")) {
            return reply(406, "请输入正确的姓名和身份证号", null);
        }
        realNamed.add(p.get("pf_uid"));
        return reply(200, "实名认证成功", null);
    }

    private static String sysParam(Map<String, String> p) {
        if (!loggedIn(p)) {
            return expired();
        }
        List<Object> sidebar = new ArrayList<>();
        sidebar.add(item("account", "账号", false, true));
        sidebar.add(item("news", "公告", !messagesRead.contains(p.get("uid")), false));
        sidebar.add(item("kefu", "客服", false, false));
        return reply(200, "ok", obj("pop_tl_nomal", HOST + "/img/float.png", "pop_tl", HOST + "/img/float-translucent.png",
                "pop_blink", HOST + "/img/float-blink.png", "sidebar", sidebar));
    }

    private static Map<String, Object> item(String keyword, String desc, boolean redPoint, boolean isDefault) {
        // The client appends its parameters straight after the url, so it ends with "?".
        String url = keyword.equals("kefu") ? HOST + "/kefu/?" : HOST + "/center/" + keyword + "?";
        return obj("keyword", keyword, "url", url, "icon", HOST + "/img/" + keyword + ".png", "target", "0",
                "red_point", redPoint ? "1" : "0", "desc", desc, "default", isDefault ? "1" : "0");
    }

    private static String redPointCheck(Map<String, String> p) {
        return loggedIn(p) ? reply(200, "ok", obj("new", messagesRead.contains(p.get("uid")) ? "0" : "1", "ts", 60)) : expired();
    }

    private static String redPointAck(Map<String, String> p) {
        if (!loggedIn(p)) {
            return expired();
        }
        messagesRead.add(p.get("uid"));
        return reply(200, "ok", null);
    }

    private static String payOrder(Map<String, String> p) {
        String uid = p.getOrDefault("pf_uid", "");
        if (!sessions.containsValue(uid)) {
            return reply(406, "请先登录", null);
        }
        int amount;
        try {
            amount = Integer.parseInt(p.get("order_amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return reply(406, "订单金额错误", null);
        }
        String orderId = "NB" + System.currentTimeMillis() + orderCount.incrementAndGet();
        orders.put(orderId, new Order(uid, amount));
        List<Object> pay = new ArrayList<>();
        for (String method : payMethods) {
            pay.add(obj("method", method, "name", PAY_NAMES.getOrDefault(method, method), "intro", "安全快捷"));
        }
        StandInServer.log("order " + orderId + " for uid " + uid + ": " + amount + " (cp " + p.get("cp_order_id") + ")");
        return reply(200, "ok", obj("sdk_order_id", orderId, "sdk_order_amount", amount,
                "pf_goods_id", GAME_ID + "_" + p.get("goods_id"), "pay", pay, "real_auth", realAuthOf(uid),
                "ra_tips", realAuthTips));
    }

    /** The cashier page of an order: its link ends in the success marker only when the order is paid. */
    private static void payPage(HttpExchange exchange, String title) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String orderId = p.getOrDefault("sdk_order_id", "");
        String result = p.get("result");
        if (result != null) {
            page(exchange, title, result.equals(MARKER + "success") ? "支付成功" : "支付未完成");
            return;
        }
        Order order = orders.get(orderId);
        if (order != null && paid) {
            order.paid = true;
        }
        boolean done = order != null && order.paid;
        String link = HOST + exchange.getRequestURI().getPath() + "?sdk_order_id=" + URLEncoder.encode(orderId, StandardCharsets.UTF_8)
                + "&result=" + MARKER + (done ? "success" : "fail");
        String text = order == null ? "订单不存在" : String.format("订单号 %s，金额 %.2f元，%s", orderId, order.amount / 100.0,
                done ? "已支付" : "未支付");
        page(exchange, title, "<p>" + text + "</p><a id=\"result\" href=\"" + link + "\">" + (done ? "完成" : "返回") + "</a>"
                + "<script>setTimeout(function(){location.href='" + link + "'},3000)</script>");
    }

    private static void htmlPage(HttpExchange exchange) throws IOException {
        String[] html = HTML.get(exchange.getRequestURI().getPath().substring("/html/".length()));
        if (html == null) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            page(exchange, html[0], "<p>" + html[1] + "</p>");
        }
    }

    private static void centerPage(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String keyword = exchange.getRequestURI().getPath().substring("/center/".length());
        boolean account = keyword.startsWith("account");    // also the marker links that the account's jobs end in
        String uid = sessions.get(p.getOrDefault("token", ""));
        String body = uid == null || !uid.equals(p.get("uid")) ? "<p>请重新登录</p>"
                : account ? accountPage(uid, p)
                : messagesRead.contains(uid) ? "<p>暂无新公告</p>" : "<p>欢迎来到游戏，祝您游戏愉快。</p>";
        page(exchange, account ? "账号" : "公告", body);
    }

    /**
     * The account, with a form for each passport job; a job sent by one is done by PassportServer and, once done,
     * leads to its marker with the session's uid and token (after a password change, a new session's).
     */
    private static String accountPage(String uid, Map<String, String> p) {
        String token = p.get("token");
        String done = "";
        if (p.containsKey("do")) {
            JSONObject answer = PassportServer.account(p.get("do"), uid, p);
            String marker = answer.optString("marker");
            if (!marker.isEmpty()) {
                if (p.get("do").equals("password")) {
                    sessions.values().removeAll(Collections.singleton(uid));
                    token = hex(16);
                    sessions.put(token, uid);
                }
                String link = HOST + "/center/account/" + marker + "&uid=" + uid + "&token=" + token;
                return "<p>" + answer.optString("msg") + "</p>" + goTo(link, "完成");
            }
            done = "<p>" + answer.optString("msg") + "</p>";
        }
        StringBuilder html = new StringBuilder(done + "<p>账号：" + PassportServer.describe(uid) + "</p>");
        for (String[] job : new String[][]{{"password", "修改密码", "password_old", "password", "password_repeat"},
                {"code", "获取验证码", "mobile"}, {"bind", "绑定手机", "mobile", "smscode"}, {"phone", "更换手机号", "mobile", "smscode"}}) {
            html.append(form(HOST + "/center/account", uid, token, job));
        }
        return html.toString();
    }

    /** A GET form of the session's page: the job's fields, its name in "do", its button. */
    private static String form(String action, String uid, String token, String... job) {
        StringBuilder html = new StringBuilder("<form action=\"" + action + "\">");
        for (String[] hidden : new String[][]{{"uid", uid}, {"token", token}, {"do", job[0]}}) {
            html.append("<input type=\"hidden\" name=\"").append(hidden[0]).append("\" value=\"").append(hidden[1]).append("\">");
        }
        for (int i = 2; i < job.length; i++) {
            html.append("<input type=\"").append(job[i].startsWith("password") ? "password" : "text").append("\" name=\"")
                    .append(job[i]).append("\" placeholder=\"").append(FIELDS.get(job[i])).append("\">");
        }
        return html.append("<button>").append(job[1]).append("</button></form>").toString();
    }

    /** The page's result link, which its script follows at once. */
    private static String goTo(String link, String text) {
        return "<a id=\"result\" href=\"" + link + "\">" + text + "</a><script>location.href='" + link + "'</script>";
    }

    /**
     * Customer service: the chat with its form, which reads the waiting reply; a sent message is answered with an
     * unread reply. Loaded with close=ok (the chat closed), it goes to the client's unread marker while one waits.
     */
    private static void kefu(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String uid = sessions.get(p.getOrDefault("token", ""));
        String text = "<p>请描述您遇到的问题，客服将尽快回复。</p>";
        if (uid == null || !uid.equals(p.get("uid"))) {
            page(exchange, "客服中心", text);
        } else if ("ok".equals(p.get("close"))) {
            page(exchange, "客服中心", replies.containsKey(uid) ? goTo(HOST + "/kefu/nbsdkv4_8nsSLqpJ_onunread", "新消息") : "");
        } else {
            String reply = replies.remove(uid);
            if (reply != null) chats.merge(uid, reply, String::concat);
            if ("send".equals(p.get("do"))) {
                chats.merge(uid, "<p>我：" + p.get("msg") + "</p>", String::concat);
                replies.put(uid, "<p>客服：已收到您的问题“" + p.get("msg") + "”，我们会尽快处理。</p>");
            }
            page(exchange, "客服中心", chats.getOrDefault(uid, "") + text + form(HOST + "/kefu/", uid, p.get("token"), "send", "发送", "msg"));
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff | (name.contains("translucent") ? 0x80000000 : 0xff000000), true));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        StandInServer.send(exchange, 200, "image/png", out.toByteArray());
    }

    /** The update package: a zip of 256 KB so that a download shows its progress. */
    private static void apk(HttpExchange exchange) throws IOException {
        byte[] filler = new byte[256 * 1024];
        new Random(7).nextBytes(filler);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            zip.write(filler);
        }
        StandInServer.send(exchange, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static String event(String path, Map<String, String> p) {
        events.put(path, p);
        Map<String, String> shown = new TreeMap<>(p);
        shown.keySet().removeAll(COMMON);
        StandInServer.log("event " + path + " " + shown);
        if (path.endsWith("user-logout")) {
            sessions.values().removeAll(Collections.singleton(p.get("pf_uid")));
        }
        return reply(200, "ok", null);
    }

    private static boolean loggedIn(Map<String, String> p) {
        String uid = sessions.get(p.getOrDefault("token", ""));
        return uid != null && uid.equals(p.get("uid"));
    }

    private static String expired() {
        return reply(406, "登录已失效，请重新登录", null);
    }

    // ---- shared with PassportServer ----

    /** Checks the game id and the sign before the call answers; a wrong one gets 888 (shown as a toast). */
    static HttpHandler api(Api api) {
        return exchange -> {
            Map<String, String> p = StandInServer.params(exchange);
            String answer;
            if (!GAME_ID.equals(p.get("game_id"))) {
                answer = reply(888, "游戏不存在", null);
            } else if (!sign(p).equals(p.get("sign"))) {
                answer = reply(888, "签名错误", null);
            } else {
                answer = api.answer(p);
            }
            StandInServer.sendText(exchange, "application/json", answer);
        };
    }

    /** HMAC-MD5 with the game key over the key-sorted, URL-encoded k=v pairs other than sign. */
    static String sign(Map<String, String> p) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(GAME_KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return String.format("%032x", new BigInteger(1, mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return "";
        }
    }

    /** The reply every client call parses: code, msg and data (an object unless data is a list). */
    static String reply(int code, String msg, Object data) {
        return new JSONObject(obj("code", code, "msg", msg, "data", data == null ? obj() : data)).toString();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    static void page(HttpExchange exchange, String title, String body) throws IOException {
        StandInServer.sendText(exchange, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }
}
