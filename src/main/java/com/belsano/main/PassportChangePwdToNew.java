/*
 * Dialog that changes the password of a username fixed at construction, using the typed old and
 * new passwords. The change button posts both to the edit-password endpoint while the shared
 * NBLoading spinner is shown, and both reply callbacks hide it. On success it toasts the server
 * message, saves the user locally with an empty token, then calls editPwdSuccess; on failure it
 * only toasts. The back image and the back key both return to the login view.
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
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportChangePwdToNew extends BaseDialog {

    private static final String TAG = "PassportChangePwdToNew";

    /**
     * Static and shared by every instance; each constructor overwrites it and the cast requires an
     * Activity.
     */
    private static Activity sContext;

    private EditText etOldPassword;
    private EditText etNewPassword;
    /**
     * Not editable on this screen; it is sent with every change request and used as the key when
     * the user is saved afterwards.
     */
    private String username;

    public PassportChangePwdToNew(Context context, String username) {
        super(context);
        sContext = (Activity) context;
        this.username = username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_change_pwd_to_new"));
        initView();
    }

    private void initView() {
        etOldPassword = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_pwd"));
        etNewPassword = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_new_pwd"));
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.getInstance().showLoginNewView();
            }
        });
        // imgClean clears only the old-password field; imgCleanNew below clears the new one.
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgClean")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOldPassword.setText("");
            }
        });
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgCleanNew")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNewPassword.setText("");
            }
        });
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btnChange")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change pwd
                final String newPassword = etNewPassword.getText().toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password_old", etOldPassword.getText().toString());
                params.put("password", newPassword);
                params.put("password_repeat", newPassword);
                // The spinner is shown before the post and hidden in each callback; a new callback
                // path must also hide it or it stays on screen.
                NBLoading.getInstance().setLabel("修改中...").show();
                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/edit-password",
                        NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NBLoading.getInstance().hide();
                        ToastUtil.showShortToastCenter(result.optString("msg"));
                        // save local user without token (a reply without data keeps the saved uid)
                        JSONObject data = result.optJSONObject("data");
                        // The token is saved as an empty string; the uid comes from the reply's
                        // data, or, when the reply has no data, the uid already stored for this
                        // username is kept.
                        Passport.getInstance().addUser(username, "", data == null ? Passport.getInstance().getUserUid(username) : data.optString("uid"));
                        Passport.getInstance().editPwdSuccess();
                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        NBLoading.getInstance().hide();
                        String msg = result.optString("msg");
                        // Code 999 gets the fixed try-later message; other failures show the
                        // server's msg.
                        if (result.optInt("code") == 999) {
                            msg = "密码修改失败，请稍候再试(999)";
                        }
                        ToastUtil.showShortToastCenter(msg);
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens the login view, then the base handler still runs.
            Passport.getInstance().showLoginNewView();
        }
        return super.onKeyDown(keyCode, event);
    }

}
