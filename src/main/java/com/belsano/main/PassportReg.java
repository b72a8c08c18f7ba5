/*
 * Shows the account registration dialog from the passport_reg layout and can pre-fill the username
 * field. Layout and view ids are looked up by name through the static Activity. The register
 * button posts the username and password to the SDK host's /passport/user/register endpoint. A
 * reply with a data object is passed to Passport as a stored user and then a login. Other replies
 * hide the loading indicator and may show a toast. The back arrow and the hardware back key both
 * call Passport.getInstance().showLoginNewView().
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportReg extends BaseDialog {

    private static final String TAG = "Passport";

    /**
     * Static, so each new instance overwrites it, and every resource lookup in the class uses the
     * latest value. The constructor casts the given Context to Activity, so passing any other
     * Context throws ClassCastException.
     */
    private static Activity sContext = null;

    /**
     * Starts as an empty string, so the one-argument constructor leaves the pre-fill check in
     * onCreate false and the field blank.
     */
    private String username = "";
    private EditText mUsername;
    private EditText mPassword;
    private TextView tv_agreement;

    public PassportReg(Context context){
        super(context);
        sContext = (Activity) context;
    }

    /**
     * Only this constructor sets the pre-fill value; passing null or "" has the same effect as the
     * one-argument constructor.
     */
    public PassportReg(Context context, String username){
        super(context);
        sContext = (Activity) context;
        this.username = username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below uses a name resolved at runtime, so these ids must exist in the
        // passport_reg layout under exactly these names.
        this.setContentView(GetResourceIDUtils.getResourceId(sContext,"layout", "passport_reg"));

        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgBack")).setOnClickListener(backBtnClick());
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","btn_reg_login")).setOnClickListener(regBtnClick());

        // Both fields are assigned here, before the dialog can take any click, so the clear
        // listeners below can use them safely.
        mUsername = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_username"));
        mPassword = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_pwd"));

        if(this.username != null && !this.username.equals("")){
            mUsername.setText(username);
        }

        //协议及客服文本处理
        tv_agreement = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_agreement"));
        // Passes the view together with the text the layout already holds, so that layout text is
        // the input the agreement processing works on.
        Passport.getInstance().processingAgreementText(tv_agreement, tv_agreement.getText().toString());

        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgUserClean")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsername.setText("");
            }
        });

        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgPwdClean")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassword.setText("");
            }
        });


    }

    //返回点击事件
    private View.OnClickListener backBtnClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showLoginNewView();
            }
        };
    }

    //注册点击事件
    private View.OnClickListener regBtnClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBUtils.hiddenKeyboard(sContext);
                // Only the username is trimmed; a password with leading or trailing spaces is sent
                // exactly as typed.
                String username = mUsername.getText().toString().trim();
                String password = mPassword.getText().toString();
                // The form has a single password field, so the repeat parameter carries the same
                // string.
                String password_repeat = password;

                Map<String , String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("password_repeat", password_repeat);

                // Shown before the request; both callbacks hide it as their first step, so no
                // reply leaves it on screen.
                NBLoading.getInstance().setLabel("注册中...").show();

                // The field map goes through NBHTTP.getCommonReqParams before posting. The reply
                // comes back in either onSuccess or onFailed.
                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/register", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        NBLoading.getInstance().hide();
                        // A reply without a data object is sent to onFailed with the same JSON, so
                        // it shares the failure toast path.
                        JSONObject jsonData = result.optJSONObject("data");

                        if (jsonData == null) {
                            onFailed(result);
                            return;
                        }

                        // optString returns "" for a missing key, so any absent field is passed on
                        // as an empty string, not null.
                        String username = jsonData.optString("username");
                        String uid = jsonData.optString("uid");
                        String token = jsonData.optString("token");
                        String mobileBind = jsonData.optString("mobile_bind");

                        // The user is added before loginSuccess is called, and both calls get the
                        // same uid and token.
                        Passport.getInstance().addUser(username, token, uid);
                        Passport.getInstance().loginSuccess(uid, token, true, mobileBind);
                    }

                    @Override
                    public void onFailed(JSONObject result) {

                        NBLoading.getInstance().hide();
                        int code = result.optInt("code");
                        String msg = "";

                        // Codes 888 and 889 end the callback without a toast; the loading
                        // indicator has already been hidden.
                        if(code == 888 || code == 889){
                            return;
                        }

                        msg = result.optString("msg");
                        // For 999 the server message is replaced by a fixed local text that ends
                        // in "(999)". Any other code shows the server msg, which is "" when the
                        // key is absent.
                        if (code == 999) {
                            msg = "注册失败，请稍候再试(" + code + ")";
                        }

                        ToastUtil.showShortToastCenter(msg);
                    }
                });
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the login view, and the event is still passed to BaseDialog.onKeyDown, so its
        // own back handling also runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Passport.getInstance().showLoginNewView();
        }

        return super.onKeyDown(keyCode, event);
    }

}
