/*
 * Shows a welcome-back dialog for the last signed-in account and, 2000 ms after show(), posts that
 * account's saved username and password to the login endpoint. The timer fires on its own thread,
 * so the request is started on the UI thread of the stored Activity. Success and failure replies
 * both go to loginResult, which picks the next screen from the reply code. The switch-username
 * button cancels the timer if it is still pending, saves the last user into the user list and
 * opens the quick-switch view.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PassportAutoLogin extends BaseDialog {

    private static final String TAG = "PassportAutoLogin";

    /**
     * Static, so every instance shares it and each constructor overwrites it with the latest
     * context; the cast means the constructor throws if the context is not an Activity.
     */
    private static Activity sContext;
    private String mLastUsername;
    private String mLastPassword;
    private Timer mTimer;
    private TextView username;

    public PassportAutoLogin(Context context, String username, String password) {
        super(context);
        sContext = (Activity) context;
        mLastUsername = username;
        mLastPassword = password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_auto_login"));
        // init view
        username = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "username"));
        // A username that passes isPhoneNumber is masked through hidePhone4 before display; any
        // other name is shown unchanged.
        username.setText("欢迎回来," + (NBUtils.isPhoneNumber(mLastUsername) ? NBUtils.hidePhone4(mLastUsername) : mLastUsername));
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "switchUsername")).setOnClickListener(switchUsername());
    }

    @Override
    public void show() {
        NBUtils.log(TAG, "PassportAutoLogin.show");
        super.show();

    /*
     * Auto login with the last username and password after 2000ms
     */
        mTimer = new Timer(true);
        // The task runs on the timer's daemon thread, so it posts through runOnUiThread before
        // building the request; the timer is created only here, so nothing is pending before
        // show().
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", mLastUsername);
                        params.put("password", mLastPassword);
                        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login",
                                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                loginResult(result);
                            }

                            @Override
                            public void onFailed(JSONObject result) {
                                loginResult(result);
                            }
                        });
                    }
                });
            }
        }, 2000);
    }

    /**
     * Callback for the auto login request
     */
    private void loginResult(JSONObject mLoginResult) {
        if (mLoginResult == null) {
            return;
        }

        // A reply with no usable "code" gets 999, so for example {"msg":"x"} falls into the last
        // branch and shows the fixed auto-login failure text instead of "x".
        int code = mLoginResult.optInt("code", 999);
        String msg = mLoginResult.optString("msg");

        // Codes 888 and 889 reopen the login view with the username prefilled and show no toast;
        // 406 does the same after showing the server message.
        if (code == 888 || code == 889) {
            Passport.getInstance().showLoginNewView(2, mLastUsername);
        } else if (code == 406) {
            ToastUtil.showShortToastCenter(msg);
            Passport.getInstance().showLoginNewView(2, mLastUsername);
        } else if (code == 200) {
            // Login success, pass token & UID on
            JSONObject jsonData = mLoginResult.optJSONObject("data");
            String uid = jsonData.optString("uid");
            String token = jsonData.optString("token");
            String mobileBind = jsonData.optString("mobile_bind");
            Passport.getInstance().loginSuccess(uid, token, false, mobileBind);
        } else {
            if (code == 999) {
                msg = "自动登录失败(999)";
            }
            ToastUtil.showShortToastCenter(msg);
            Passport.getInstance().showLoginNewView();
        }
    }

    /* Callback when onClick switch username */
    private View.OnClickListener switchUsername() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the pending auto login
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // keep the last user in the saved user list
                String username = Passport.getInstance().lastUser();
                Passport.getInstance().addUser(username, Passport.getInstance().getUserToken(username),
                        Passport.getInstance().getUserUid(username));
                Passport.getInstance().showSwiftLoginView();
            }
        };
    }

}
