/*
 * A singleton that drives account login for the host Activity. It holds the Activity, the result
 * callback, the dialog shown now, and four SecurePreferences files: the user list with phone uids,
 * tokens, saved passwords and login times. sdkInit must run first; it fills the static fields,
 * then fetches the users known for the device from the server and adds unknown ones locally before
 * reporting 100 or 101. login blocks re-entry with isLoginIng, then picks one-click login, a new
 * login or auto-login for the most recent user. Most show methods dismiss the tracked dialog
 * before replacing it. The user list is a JSON array, most recent first.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResult;
import com.belsano.helper.securepreferences.SecurePreferences;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passport {
    private final static String TAG = "Passport";
    private static Passport sInstance = null;
    /**
     * These statics are set by sdkInit, and the other methods assume it has already run.
     */
    private static Activity sContext;
    private static NBResult sNBResult;
    private static Dialog sCurrDialog;
    private static SecurePreferences sPref;
    private static SecurePreferences sLoginToken;
    private static SecurePreferences sPwdPref;
    private static SecurePreferences sLoginTime;
    /**
     * Null until sdkInit sets it, so login unboxes it only after initialisation.
     */
    private static Boolean isLoginIng;

    private PassportOneLogin passportOneLogin;

    protected boolean isLoginShowPhone = true;
    protected int from = 0;
    protected boolean isFromSwitchLogin = false;


    private Passport() {
    }

    public static synchronized Passport getInstance() {
        if (sInstance == null) {
            synchronized (Passport.class) {
                if (sInstance == null) {
                    sInstance = new Passport();
                }
            }
        }
        return sInstance;
    }


    public void sdkInit(Activity context, NBResult nbResult) {
        NBUtils.log(TAG, "sdkInit");
        sContext = context;
        sNBResult = nbResult;
        // A placeholder, so the show methods can call isShowing before any real dialog has been
        // created.
        sCurrDialog = new Dialog(sContext);
        isLoginIng = false;
        // Token, password and time stores are keyed by username, while the user list and phone
        // uids share this file.
        sPref = new SecurePreferences(sContext, "newnbsdk.passport.xml");
        sLoginToken = new SecurePreferences(sContext, "newnbsdk.passport.token.xml");
        sLoginTime = new SecurePreferences(sContext, "newnbsdk.passport.time.xml");
        sPwdPref = new SecurePreferences(sContext, "newnbsdk.passport.pwd.xml");
        passportOneLogin = new PassportOneLogin(sContext);

        Map<String, String> params = new HashMap<>();
        NBHTTP.getInstance()
                .post(PassportConst.SDK_HOST + "/passport/user/udid-users", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONArray jsonData = result.optJSONArray("data");
                        if (jsonData == null) {
                            jsonData = new JSONArray();
                        }
                        // Walks from last to first because addUser puts each name at the front.
                        // Data [a, b] adds b and then a, so the local list becomes [a, b, ...].
                        for (int i = jsonData.length() - 1; i >= 0; i--) {
                            JSONObject user = jsonData.optJSONObject(i);
                            String username = user.optString("username");
                            String fp = user.optString("fp", "");
                            // An empty result means neither a token nor a saved password exists.
                            // The fp value is then stored as the token and the phone uid as empty.
                            if (getInstance().getUserToken(username).equals("")) { //账户列表中没有这个用户
                                getInstance().addUser(username, fp, "");
                            }
                        }

                        // 100 is sent even when data is missing or empty. On failure 101 is sent
                        // and the local list is left unchanged.
                        sNBResult.onResult(100, NBResult.DEFAULT_RESULT);
                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        sNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                    }
                });

    }

    protected void login() {

        if (isLoginIng) {
            NBUtils.log(TAG, "正在登录中，请勿重复执行登录");
            return;
        }

        // The flag stays set until loginSuccess clears it, except on the one-click path below.
        isLoginIng = true;
        loginIng();
    }

    protected void loginIng() {

        if (getUsers().size() == 0) {//首次登录或是账号列表为空
            if (NB.getInstance().isOpenOneLogin()) {
                //如果打开一键登录的话就直接调取运营商的一键登录收取接口
                startOneLogin();
                // Cleared right after the token request starts, so login can be called again while
                // that flow runs.
                isLoginIng = false;
            } else {
                //否则就直接进行登录
                showLoginNewView();
            }
            return;
        }

        //最后一个账号
        String user = lastUser();
        if (user == null || user.equals("")) {
            showLoginNewView();
        } else {
            // getUserToken falls back to the saved password, so the auto-login view gets whichever
            // credential is stored.
            showAutoLoginView(user, getUserToken(user));
        }
    }


    protected void startOneLogin() {
        passportOneLogin.requestToken();
    }

    protected void logout() {
    }

    protected void pay(String sdkOrderId, String cpOrderId, String goodsId) {
        ToastUtil.showShortToastCenter("暂不支持此支付方式，请联系客服.");
        // Reports 301 with the caller's cpOrderId so the game can close its order.
        sNBResult.onResult(301, Collections.singletonMap("cpOrderId", cpOrderId));
    }


    protected void showLoginNewView() {
        NBUtils.log(TAG, "showLoginNewView");
        // Dismissing first keeps only one tracked dialog on screen, and each show method below
        // repeats this step.
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportLoginNew(sContext);
        sCurrDialog.show();
    }

    protected void showLoginNewView(int from) {
        NBUtils.log(TAG, "showLoginNewView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportLoginNew(sContext, from);
        sCurrDialog.show();
    }

    protected void showLoginNewView(int from, String fromUser) {
        NBUtils.log(TAG, "showLoginNewView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportLoginNew(sContext, from, fromUser);
        sCurrDialog.show();
    }

    protected void showAutoLoginView(String username, String password) {
        NBUtils.log(TAG, "showAutoLoginView:" + username);
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportAutoLogin(sContext, username, password);
        sCurrDialog.show();
    }


    protected void showSwiftLoginView() {
        NBUtils.log(TAG, "showSwiftLoginView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportSwitchLogin(sContext);
        sCurrDialog.show();
    }

    protected void showRegView() {
        NBUtils.log(TAG, "showRegView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportReg(sContext);
        sCurrDialog.show();
    }

    protected void showRegView(String phone) {
        NBUtils.log(TAG, "showRegView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportReg(sContext, phone);
        sCurrDialog.show();
    }

    protected void showChangePwdView() {
        NBUtils.log(TAG, "showChangePwdView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportChangePwd(sContext);
        sCurrDialog.show();
    }

    protected void showChangePwdToNewView(String mobilePhone) {
        NBUtils.log(TAG, "showChangePwdToNewView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportChangePwdToNew(sContext, mobilePhone);
        sCurrDialog.show();
    }

    protected void showSaveUserPwdView(String username, String password) {
        NBUtils.log(TAG, "showSaveUserPwdView");
        // Not assigned to sCurrDialog, so it shows on top of the current dialog and later show
        // calls do not dismiss it.
        new PassportSaveAccountImage(sContext, username, password).show();
    }


    protected void showRetrievePwdView() {
        NBUtils.log(TAG, "showRetrievePwdView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwd(sContext);
        sCurrDialog.show();
    }

    protected void showRetrievePwdToKfView() {
        NBUtils.log(TAG, "showRetrievePwdToKfView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwdToKf(sContext);
        sCurrDialog.show();
    }

    protected void showPhoneBindView(String uid, String token) {
        NBUtils.log(TAG, "showPhoneBindView");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportPhoneBind(sContext, uid, token);
        sCurrDialog.show();
    }


    protected void showRetrievePwdVerify(String phone) {
        NBUtils.log(TAG, "showRetrievePwdVerify");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportRetrievePwdVerify(sContext, phone);
        sCurrDialog.show();
    }

    protected void showChangePwdVerify(String phone) {
        NBUtils.log(TAG, "showChangePwdVerify");
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        sCurrDialog = new PassportChangePwdVerify(sContext, phone);
        sCurrDialog.show();
    }

    protected void editPwdSuccess() {
        showLoginNewView();
    }

    /**
     * Sends 200 with uid, token and isReg as "1"/"0". mobileBind must be non-null. The value "1"
     * opens phone binding after the callback.
     */
    protected void loginSuccess(String uid, String token, Boolean isReg, String mobileBind) {

        // The callback receives 200 before isLoginIng is cleared. With mobileBind "1" the phone
        // bind view then replaces the dismissed dialog.
        if (sCurrDialog.isShowing()) {
            sCurrDialog.dismiss();
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("uid", uid);
        result.put("token", token);
        result.put("isReg", isReg ? "1" : "0");

        sNBResult.onResult(200, result);
        isLoginIng = false;
        if (mobileBind.equals("1")) {
            showPhoneBindView(uid, token);
        }
    }


    protected LinkedList<String> getUsers() {
        LinkedList<String> users = new LinkedList<String>();
        try {
            // The list is stored as one JSON array string, with "[]" meaning no users. A parse
            // error shows a toast and returns whatever was read before it.
            String jsonStr = sPref.getString("BELSANO_PASSPORT_ALL_LOGIN_USERS", "[]");
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {

                users.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            ToastUtil.showShortToastCenter("已登录用户获取异常");
        }
        return users;
    }


    protected String lastUser() {
        LinkedList<String> users = getUsers();
        if (users.size() > 0) {
            // Reads the preferences a second time and returns the front entry, the most recently
            // added user.
            return getUsers().get(0);
        } else {
            return "";
        }
    }


    protected String getPwd(String username) {
        return sPwdPref.getString(username, "");
    }


    protected Boolean clearPwd(String username) {
        // commit writes synchronously and returns whether the write succeeded.
        return sPwdPref.edit().remove(username).commit();
    }

    protected String getUserToken(String username) {
        //没有token时返回已保存的密码
        String token = sLoginToken.getString(username, "");
        // An empty token counts as missing, so a saved password is returned instead, or "" if
        // neither exists.
        if (token.equals("")) {
            token = getPwd(username);
        }
        return token;
    }


    protected boolean setUserToken(String username, String token) {
        // Storing a token drops the saved password, so from then on getUserToken returns the
        // token.
        clearPwd(username);
        return sLoginToken.edit().putString(username, token).commit();
    }

    protected boolean clearUserToken(String username) {
        clearPwd(username);
        return sLoginToken.edit().remove(username).commit();
    }

    //登录时间写入
    protected boolean setUserLoginTime(String username, long time) {
        return sLoginTime.edit().putLong("BELSANO_PASSPORT_LOGIN_TIME" + username, time).commit();
    }

    //登录时间获取
    protected long getUserLoginTime(String username) {
        // With no stored time the default is now, so the interval is 0 and the message reads as
        // just now.
        return sLoginTime.getLong("BELSANO_PASSPORT_LOGIN_TIME" + username, NBUtils.currentTimeStampSec());
    }

    //距离上次登录的时间间隔（秒）
    protected long getUserLoginTimeInterval(String username) {
        return NBUtils.currentTimeStampSec() - getUserLoginTime(username);
    }

    protected boolean clearUserLoginTime(String username) {
        return sLoginTime.edit().remove("BELSANO_PASSPORT_LOGIN_TIME" + username).commit();
    }

    protected Boolean addUser(String username, String token, String phone_uid) {
        // Returns null, not false, for an empty name, and nothing is written.
        if (username == null || username.equals("")) return null;
        setUserToken(username, token);
        setUserUid(username, phone_uid);
        setUserLoginTime(username, NBUtils.currentTimeStampSec());

        LinkedList<String> users = getUsers();
        if (users.size() > 0) {
            Iterator<String> iterator = users.iterator();
            while (iterator.hasNext()) {
                String  user = iterator.next();
                // Other entries with the same phone uid and no saved password are dropped. An
                // empty phone_uid matches no other entry.
                if(!"".equals(phone_uid) && getUserUid(user).equals(phone_uid) && getPwd(user).equals("")){
                    iterator.remove();
                }
            }
        }
        // Removing before addFirst moves an existing name to the front without a duplicate: [b, a]
        // plus a gives [a, b].
        users.remove(username);
        users.addFirst(username);
        return saveUsers(users);
    }

    protected void setUserUid(String username, String uid) {
        if (username == null || username.equals("")) {
            return;
        }

        // Kept in the same file as the user list, under a prefixed key per username.
        sPref.edit().putString("BELSANO_PASSPORT_PHONE_NUMBER_UID" + username, uid).commit();
    }

    protected String getUserUid(String username) {
        if (username == null || username.equals("")) {
            return "";
        }

        return sPref.getString("BELSANO_PASSPORT_PHONE_NUMBER_UID" + username, "");
    }

    /**
     * The phone uid entry is not removed here, and a later addUser overwrites it.
     */
    protected Boolean removeUser(String username) {
        clearUserToken(username);
        clearUserLoginTime(username);
        LinkedList<String> users = getUsers();
        users.remove(username);
        return saveUsers(users);
    }

    protected Boolean saveUsers(LinkedList<String> users) {
        try {
            // Serialised in list order, so the front entry stays first when read back.
            String jsonStr = new JSONArray(users).toString();
            return sPref.edit().putString("BELSANO_PASSPORT_ALL_LOGIN_USERS", jsonStr).commit();
        } catch (Exception e) {
            return false;
        }
    }

    protected void processingAgreementText(final TextView tv,String promptContent) {
        NB.getInstance().processingAgreementText(tv,promptContent);
    }

    protected void kfTextProcessing(TextView tv) {
        NB.getInstance().processingKFText(tv);
    }

    protected void openKf() {
        NB.getInstance().openKf();
    }

    protected String getLoginIntervalTimeMsg(String user)
    {
        long timeInterval = Passport.getInstance().getUserLoginTimeInterval(user);

        // The float check catches 61 to 119 seconds. For example, 90 seconds gives 1.5 and reads
        // as one minute ago, while 60 seconds gives 1.0 and falls through.
        float minutesIntervalF = (float)timeInterval / 60f;//分钟数 float
        if(1f < minutesIntervalF  && minutesIntervalF < 2f){
            return "上次登录 1分钟前";
        }

        // Integer division, so 60 to 119 seconds give 1 here and only 60 reaches the just-now
        // branch below.
        long minutesInterval = timeInterval / 60;//分钟数 long

        if(0L <= minutesInterval && minutesInterval <= 1L){
            return "上次登录 刚刚";
        }else
        if(1L < minutesInterval && minutesInterval <= 60L){
            return "上次登录 " + minutesInterval + "分钟前";
        }else
        if(60L < minutesInterval && minutesInterval <= 1440L){
            // Rounded to the nearest hour: 119 minutes gives 2 hours and 89 minutes gives 1.
            double m = minutesInterval / 60.0;
            return "上次登录 " + (int) Math.round(m) + "小时前";
        }else
        if(1440L < minutesInterval && minutesInterval <= 10080L){
            // The divisions are integer before widening. 2000 minutes gives 2000 / 60 = 33, and 33
            // / 24 = 1, which prints as "1.0".
            double m = minutesInterval / 60 / 24;
            return "上次登录 " + m + "天前";
        }else
        if(10080L < minutesInterval){
            // Past seven days (10080 minutes), the stored seconds are turned into milliseconds and
            // shown as a date in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return "上次登录 " + sdf.format(new Date(Passport.getInstance().getUserLoginTime(user) * 1000L));
        }
        // Reached only for a negative interval, meaning the stored login time is later than now,
        // and it shows that date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return "上次登录 " + sdf.format(new Date(Passport.getInstance().getUserLoginTime(user) * 1000L));
    }

}
