/*
 * Stand-in for the NB platform's passport service (PassportConst.SDK_HOST): accounts, logins,
 * registration, SMS codes, password recovery and change, phone binding, the one-tap number check and
 * the human verification a login may ask for. Accounts live in memory; SMS codes are written to the
 * server's log; a code stays valid until the login, password reset or binding it serves is done, or a newer
 * code for the same phone and purpose replaces it.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.NBPlatform.api;
import static standin.NBPlatform.hex;
import static standin.NBPlatform.obj;
import static standin.NBPlatform.reply;

public class PassportServer {
    // Settings that tests set; the defaults are the plain happy path.
    /** A login reply asks an account without a phone to bind one (mobile_bind "1"). */
    public static boolean askMobileBind = false;
    /** A login answers 887 with a challenge until it is retried with the three captcha values. */
    public static boolean askHumanVerification = false;

    /** The valid SMS code of each "codetype:mobile". */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private static final List<Account> accounts = new CopyOnWriteArrayList<>();
    private static final AtomicInteger uidCount = new AtomicInteger(100000);
    private static final Set<String> challenges = ConcurrentHashMap.newKeySet();
    private static final Map<String, String[]> authCodes = new ConcurrentHashMap<>();   // auth_code -> {"codetype:mobile", code}

    private static final class Account {
        final String uid = String.valueOf(uidCount.incrementAndGet());
        volatile String username;
        final String udid;
        final Set<String> tokens = ConcurrentHashMap.newKeySet();
        volatile String password;
        volatile String mobile;

        Account(String username, String password, String mobile, String udid) {
            this.username = username;
            this.password = password;
            this.mobile = mobile;
            this.udid = udid;
        }
    }

    public static void register(StandInServer server) {
        server.route("/passport/user/udid-users", api(PassportServer::udidUsers));
        server.route("/passport/user/login", api(PassportServer::login));
        server.route("/passport/user/register", api(PassportServer::register));
        server.route("/passport/user/register-quick", api(PassportServer::registerQuick));
        server.route("/passport/user/is-bind", api(PassportServer::isBind));
        server.route("/passport/user/edit-password", api(PassportServer::editPassword));
        server.route("/passport/mobile/sendcode", api(PassportServer::sendCode));
        server.route("/passport/mobile/smslogin", api(PassportServer::smsLogin));
        server.route("/passport/mobile/verify", api(PassportServer::verify));
        server.route("/passport/mobile/reset-pass", api(PassportServer::resetPassword));
        server.route("/passport/mobile/bind", api(PassportServer::bind));
        // No carrier session is known here, so no one-tap number can be confirmed.
        server.route("/one-login/check", api(p -> reply(406, "本机号码校验失败，请使用其他方式登录", null)));
    }

    /** The accounts made on the calling device, newest first, each with a fresh login token. */
    private static String udidUsers(Map<String, String> p) {
        List<Object> users = new ArrayList<>();
        for (Account a : accounts) {
            if (p.getOrDefault("udid", "").equals(a.udid)) users.add(0, obj("username", a.username, "fp", token(a)));
        }
        return reply(200, "ok", users);
    }

    /** The password field may hold the password or a token this service issued. */
    private static String login(Map<String, String> p) {
        String challenge = humanVerification(p);
        if (challenge != null) {
            return challenge;
        }
        Account a = find(p.get("username"));
        if (a == null) {
            return reply(404, "账号不存在", null);
        }
        String password = p.getOrDefault("password", "");
        if (!password.equals(a.password) && !a.tokens.contains(password)) {
            return reply(406, "账号或密码错误", null);
        }
        return reply(200, "登录成功", loginData(a));
    }

    private static String register(Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim();
        String wrong = !username.matches("[A-Za-z0-9_]{4,20}") ? "用户名须为4-20位字母、数字或下划线"
                : find(username) != null ? "用户名已存在" : passwordError(p);
        if (wrong != null) {
            return reply(406, wrong, null);
        }
        return registered(new Account(username, p.get("password"), null, p.get("udid")));
    }

    private static String registerQuick(Map<String, String> p) {
        String username;
        do {
            username = "nb" + (100000 + NBPlatform.RANDOM.nextInt(900000));
        } while (find(username) != null);
        return registered(new Account(username, hex(4), null, p.get("udid")));
    }

    private static String registered(Account a) {
        accounts.add(a);
        Map<String, Object> data = loginData(a);
        data.put("password", a.password);
        return reply(200, "注册成功", data);
    }

    /** The bound phone of an account, masked as 138*****678, or "" when it has none. */
    private static String isBind(Map<String, String> p) {
        Account a = find(p.get("condition"));
        if (a == null) {
            return reply(404, "账号不存在", null);
        }
        return reply(200, "ok", obj("mobile", mask(a.mobile)));
    }

    private static String editPassword(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null) {
            return reply(404, "账号不存在", null);
        }
        String wrong = a.password == null || !a.password.equals(p.get("password_old")) ? "原密码错误" : passwordError(p);
        return wrong != null ? reply(406, wrong, null) : newPassword(a, p.get("password"));
    }

    private static String sendCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String type = p.getOrDefault("codetype", "");
        if (!mobile.matches("1\\d{10}")) {
            return reply(406, "手机号码格式错误", null);
        }
        if (type.equals("findpass") && findMobile(mobile) == null) {
            return reply(406, "该手机号未绑定账号", null);
        }
        String code = String.valueOf(100000 + NBPlatform.RANDOM.nextInt(900000));
        smsCodes.put(type + ":" + mobile, code);
        StandInServer.log("SMS code for " + mobile + " (" + type + "): " + code);
        return reply(200, "验证码已发送", obj("delay", 60));
    }

    /** A phone without an account gets a new one named after it; only then is the username sent back. */
    private static String smsLogin(Map<String, String> p) {
        String challenge = humanVerification(p);
        if (challenge != null) {
            return challenge;
        }
        String mobile = p.getOrDefault("mobile", "");
        if (!useCode("login", mobile, p.get("smscode"))) {
            return reply(406, "验证码错误或已失效", null);
        }
        Account a = findMobile(mobile);
        boolean created = a == null;
        if (created) {
            a = new Account(mobile, null, mobile, p.get("udid"));
            accounts.add(a);
        }
        Map<String, Object> data = loginData(a);
        data.put("username", created ? a.username : "");
        data.put("msg", "登录成功");
        return reply(200, "登录成功", data);
    }

    /** Checks a code without using it up: the password reset it allows does. */
    private static String verify(Map<String, String> p) {
        String key = p.getOrDefault("codetype", "") + ":" + p.getOrDefault("mobile", "");
        String code = p.get("vcode");
        if (code == null || !code.equals(smsCodes.get(key))) {
            return reply(406, "验证码错误或已失效", null);
        }
        String authCode = hex(16);
        authCodes.put(authCode, new String[]{key, code});
        return reply(200, "验证成功", obj("auth_code", authCode));
    }

    private static String resetPassword(Map<String, String> p) {
        String wrong = passwordError(p);
        if (wrong != null) {
            return reply(406, wrong, null);
        }
        String mobile = p.getOrDefault("mobile", "");
        Account a = findMobile(mobile);
        String[] auth = authCodes.remove(p.getOrDefault("auth_code", ""));
        if (a == null || auth == null || !auth[0].equals("findpass:" + mobile) || !smsCodes.remove(auth[0], auth[1])) {
            return reply(406, "验证已失效，请重新获取验证码", null);
        }
        return newPassword(a, p.get("password"));
    }

    /** A phone bound to another account answers 300 until the request asks to replace it. */
    private static String bind(Map<String, String> p) {
        Account a = byUid(p.get("uid"));
        if (a == null || !a.tokens.contains(p.getOrDefault("token", ""))) {
            return reply(406, "登录已失效，请重新登录", null);
        }
        return bind(a, p);
    }

    private static String bind(Account a, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return reply(406, "手机号码格式错误", null);
        }
        String key = "bind:" + mobile;
        if (!smsCodes.getOrDefault(key, "").equals(p.get("smscode"))) {
            return reply(406, "验证码错误或已失效", null);
        }
        Account other = findMobile(mobile);
        if (other != null && other != a && !"1".equals(p.get("replace"))) {
            return reply(300, "该手机号已绑定其他账号，是否改绑到当前账号？", null);
        }
        smsCodes.remove(key);
        if (other != null) other.mobile = null;
        a.mobile = mobile;
        return reply(200, "绑定成功", null);
    }

    /** Null when the login may go on, else the 887 reply with a new challenge. */
    private static String humanVerification(Map<String, String> p) {
        if (!askHumanVerification) {
            return null;
        }
        // The client's answer: validate is the MD5 of the challenge, seccode is validate + "|jordan".
        String challenge = p.get("captcha_challenge");
        String validate = challenge == null ? null : md5(challenge);
        if (challenge != null && challenges.remove(challenge) && validate.equals(p.get("captcha_validate"))
                && (validate + "|jordan").equals(p.get("captcha_seccode"))) {
            return null;
        }
        challenge = hex(16);
        challenges.add(challenge);
        return reply(887, "请完成安全验证", obj("success", 1, "gt", NBPlatform.sign(Map.of("gt", NBPlatform.GAME_ID)),
                "challenge", challenge, "new_captcha", true));
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> loginData(Account a) {
        return obj("uid", a.uid, "username", a.username, "token", token(a),
                "mobile_bind", askMobileBind && a.mobile == null ? "1" : "0");
    }

    private static String token(Account a) {
        String token = hex(16);
        a.tokens.add(token);
        return token;
    }

    private static String newPassword(Account a, String password) {
        a.password = password;
        a.tokens.clear();
        return reply(200, "密码修改成功", obj("uid", a.uid));
    }

    private static String passwordError(Map<String, String> p) {
        String password = p.getOrDefault("password", "");
        return password.length() < 6 ? "密码至少6位" : !password.equals(p.get("password_repeat")) ? "两次输入的密码不一致" : null;
    }

    private static boolean useCode(String type, String mobile, String code) {
        return code != null && smsCodes.remove(type + ":" + mobile, code);
    }

    /** By username first, else by bound phone. */
    private static Account find(String key) {
        for (Account a : accounts) {
            if (a.username.equals(key)) return a;
        }
        return findMobile(key);
    }

    private static Account findMobile(String mobile) {
        for (Account a : accounts) {
            if (mobile != null && mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    private static Account byUid(String uid) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    /** Whether the token is one that a passport login of this uid issued (checked by NB's /user/login). */
    static boolean isLoggedIn(String uid, String token) {
        Account a = byUid(uid);
        return a != null && token != null && a.tokens.contains(token);
    }

    /** The account's name and masked phone, for the user center page. */
    static String describe(String uid) {
        Account a = byUid(uid);
        return a == null ? "" : a.username + (a.mobile == null ? "（未绑定手机）" : "（手机 " + mask(a.mobile) + "）");
    }

    /**
     * The user center's account jobs for a uid that an NB session vouches for, by this service's rules: "code" sends a
     * bind code, "password" changes the password, "bind" binds a phone and "phone" changes a phone account's phone and
     * so its name. The answer's msg is the reply's; a done job's marker is the client's with its values (the caller
     * adds uid and token).
     */
    static JSONObject account(String job, String uid, Map<String, String> p) {
        Account a = byUid(uid);
        String old = a.username;
        boolean phone = job.equals("phone");
        p.put("username", old);
        p.put("codetype", "bind");
        JSONObject done;
        try {
            done = new JSONObject(phone && !old.equals(a.mobile) ? reply(406, "只有手机号账号可以更换手机号", null)
                    : job.equals("code") ? sendCode(p) : job.equals("password") ? editPassword(p)
                    : job.equals("bind") || phone ? bind(a, p) : reply(404, "没有此操作", null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (done.optInt("code") != 200 || job.equals("code")) {
            return done;
        }
        if (phone) a.username = a.mobile;
        return new JSONObject(obj("msg", done.optString("msg"), "marker", job.equals("password")
                ? "belsano_oigj3nbf_fush?username=" + old
                : phone ? "belsano_vjqdbeb1_succ?username=" + a.username + "&old_username=" + old
                : "belsano_g6x2hmsw_succ?mobile=" + a.mobile));
    }

    private static String mask(String mobile) {
        return mobile == null ? "" : mobile.substring(0, 3) + "*****" + mobile.substring(8);
    }
}
