/*
 * First step of password recovery: the user enters an account, which is posted as "condition" to
 * /passport/user/is-bind. A reply with code 200 and a data object is routed by data.mobile. A
 * non-empty mobile opens the verify step through Passport.showRetrievePwdVerify. An empty mobile
 * opens showRetrievePwdToKfView. Every other outcome shows a toast. The back arrow and the
 * hardware back key return to the login view.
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
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportRetrievePwd extends BaseDialog {

    private static final String TAG = "PassportRetrievePwd";

    /**
     * Static and overwritten by each new instance. The Context must be an Activity, because the
     * constructor casts it.
     */
    private static Activity sContext = null;

    /**
     * Holds the account text from the most recent confirm click; each click overwrites it.
     */
    private String mAccount = "";
    private EditText confirmAccount;
    private TextView tvPrompt;

    public PassportRetrievePwd(Context context){
        super(context);
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetResourceIDUtils.getResourceId(sContext,"layout", "passport_retrieve_pwd"));

        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgBack")).setOnClickListener(retrievePwdBackClick());
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","confirmAccountBtn")).setOnClickListener(confirmAccountClick());
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","cleanAccountImageB")).setOnClickListener(cleanAccountClick());

        confirmAccount = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","confirmAccountEditT"));
        tvPrompt = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tvPrompt"));
        // The prompt text is set before kfTextProcessing runs, so the processing gets the view
        // with this text already in it.
        tvPrompt.setText("请输入需要重置密码的账号,若忘记账号请联系 客服");
        //客服跳转处理
        Passport.getInstance().kfTextProcessing(tvPrompt);

    }

    //返回点击事件
    private View.OnClickListener retrievePwdBackClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showLoginNewView();
            }
        };
    }

    //确认账号
    private View.OnClickListener confirmAccountClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查询账号是否绑定手机，再跳转到对应页面
                mAccount = confirmAccount.getText().toString();
                final Map<String , String> p = new HashMap<>();
                p.put("condition", mAccount);

                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/is-bind", NBHTTP.getCommonReqParams(p), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        //校验
                        JSONObject jsonData = result.optJSONObject("data");

                        // A reply without a data object goes to the same toast path as a transport
                        // failure.
                        if (jsonData == null) {
                            onFailed(result);
                            return;
                        }

                        // Reaching onSuccess is not enough here: the code must also be 200. Any
                        // other code shows the server msg and stops.
                        int code = result.optInt("code");
                        String msg = result.optString("msg");

                        if (code != 200) {
                            ToastUtil.showShortToastCenter(msg);
                            return;
                        }

                        // optString returns "" when mobile is absent, so a missing key and an
                        // empty value both lead to the customer-service view.
                        String mPhone = jsonData.optString("mobile");
                        if(!mPhone.equals("")){
                            Passport.getInstance().showRetrievePwdVerify(mPhone);
                        }else{
                            Passport.getInstance().showRetrievePwdToKfView();
                        }

                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        String msg = result.optString("msg");
                        int code = result.optInt("code");

                        // Only 999 replaces the server message with a fixed local text that
                        // includes the code. No loading indicator is used in this file, so nothing
                        // needs hiding.
                        if (code == 999) {
                            msg = "账号查询失败，请重试(" + code + ")";
                        }

                        ToastUtil.showShortToastCenter(msg);
                    }
                });



            }
        };
    }

    //清空账号
    private View.OnClickListener cleanAccountClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAccount.setText("");
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            Passport.getInstance().showLoginNewView();
        }

        return super.onKeyDown(keyCode, event);
    }

}
