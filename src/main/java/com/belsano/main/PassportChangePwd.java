/*
 * Dialog that takes an account name and, on Next, asks the is-bind endpoint how a password change
 * should continue. A code 200 reply with a non-empty mobile opens the mobile verification view; an
 * empty mobile opens the old/new password view for the typed username. The back image and the back
 * key route the same way: if Passport's isFromSwitchLogin flag is set they return to the
 * quick-switch view and clear it, otherwise they open the login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportChangePwd extends BaseDialog {

    private static final String TAG = "PassportChangePwd";

    /**
     * Static and shared by every instance; each constructor replaces it, and it must be an
     * Activity because of the cast.
     */
    private static Activity sContext;

    private EditText mUsername;

    public PassportChangePwd(Context context) {
        super(context);
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_change_pwd"));
        // init view
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared after use, so a later back press from this screen goes to
                // the login view unless the flag is set again.
                if (Passport.getInstance().isFromSwitchLogin) {
                    Passport.getInstance().showSwiftLoginView();
                    Passport.getInstance().isFromSwitchLogin = false;
                } else {
                    Passport.getInstance().showLoginNewView();
                }

            }
        });
        mUsername = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "etUser"));
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgClean")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsername.setText("");
            }
        });
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btnNext")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAccount();
            }
        });
    }


    private void checkAccount() {
        // ask the server whether the account is bound to a mobile
        final String username = mUsername.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("condition", username);
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/is-bind",
                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {
                // A reply without a data object is routed to onFailed even if its code is 200, so
                // the user only sees a toast.
                JSONObject jsonData = result.optJSONObject("data");
                if (jsonData == null) {
                    onFailed(result);
                    return;
                }
                // optInt defaults to 0, so a reply missing "code" counts as non-200 and just
                // toasts its message.
                int code = result.optInt("code");
                String msg = result.optString("msg");
                if (code != 200) {
                    ToastUtil.showShortToastCenter(msg);
                } else {
                    String mobile = jsonData.optString("mobile");
                    // optString returns an empty string for a missing key, so a reply without
                    // "mobile" also takes the change-without-verification path.
                    if (!mobile.equals("")) {
                        Passport.getInstance().showChangePwdVerify(mobile);
                    } else {
                        Passport.getInstance().showChangePwdToNewView(username);
                    }
                }
            }

            @Override
            public void onFailed(JSONObject result) {
                String msg = result.optString("msg");
                // Only code 999 gets the fixed retry message; any other failure shows the server's
                // msg, which may be empty.
                if (result.optInt("code") == 999) {
                    msg = "账号查询失败，请重试(999)";
                }
                ToastUtil.showShortToastCenter(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Passport.getInstance().isFromSwitchLogin) {
                Passport.getInstance().showSwiftLoginView();
                Passport.getInstance().isFromSwitchLogin = false;
            } else {
                Passport.getInstance().showLoginNewView();
            }

        }
        // The base handler still runs after the routing above.
        return super.onKeyDown(keyCode, event);
    }

}
