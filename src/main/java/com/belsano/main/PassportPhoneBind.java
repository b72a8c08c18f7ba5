/*
 * A dialog that binds a phone number to the account given by uid and token. Requesting a code
 * posts the number to the sendcode endpoint. A 200 reply passes the server's delay through a
 * Handler, which disables the button and runs a countdown on it. Confirming posts the code,
 * number, uid, token and replace="0" to the bind endpoint. A 300 reply opens a yes/no prompt, and
 * yes resends with replace="1". The dialog closes on a 200 bind reply or through the go_Shutdown
 * view.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态绑定手机
 */
public class PassportPhoneBind extends BaseDialog {


    /**
     * Static, so each new instance's constructor overwrites it with that instance's Activity.
     */
    private static Activity sContext;
    private Button determine;
    private Button cancel;
    private EditText etPhone;
    private EditText etCode;
    private Handler mHandler;
    private Button btnGetCode;
    private String phone = "" ;
    private String mUid;
    private String mToken;

    public PassportPhoneBind(Context context, String uid, String token) {
        super(context);
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        sContext = (Activity) context;
        mUid = uid ;
        mToken = token ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_phone_bind"));
        determine = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_determine"));
        determine.setOnClickListener(bindClick());
        cancel = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_cancel"));
        cancel.setOnClickListener(closeBtnClick());
        // Cancel is wired up but hidden, which leaves go_Shutdown as the visible close control.
        cancel.setVisibility(View.GONE);
        etPhone = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_phone"));
        etCode = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_code"));
        btnGetCode = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_get_code"));
        btnGetCode.setOnClickListener(btGetCodeClick());
        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "go_Shutdown")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreate. Its
        // countdown code therefore touches btnGetCode and etCode on that thread. Only messages
        // with what == 200 are acted on.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 200) {

                    int delay = msg.getData().getInt("delay");
                    btnGetCode.setClickable(false);
                    btnGetCode.setEnabled(false);
                    etCode.requestFocus();

                    // The delay is in seconds and converted to milliseconds. For example, delay 60
                    // gives a 60000 ms timer ticking every 1000 ms, with the label showing whole
                    // seconds left. If data has no delay, optInt returns 0 and the timer finishes
                    // at once, re-enabling the button.
                    CountDownTimer countDownTimer = new CountDownTimer(delay * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnGetCode.setText("（" + millisUntilFinished / 1000 + "）秒后重试");
                        }

                        @Override
                        public void onFinish() {
                            btnGetCode.setClickable(true);
                            btnGetCode.setText("获取验证码");
                            btnGetCode.setEnabled(true);
                        }
                    };
                    countDownTimer.start();
                }
            }
        };

    }

    private View.OnClickListener btGetCodeClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed but not checked locally. Bad numbers are left to the
                // server's 406 reply.
                String phoneNumber = etPhone.getText().toString().trim();
                Map<String, String> params = new HashMap<>();
                params.put("codetype", "bind");
                params.put("mobile", phoneNumber);

                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/sendcode",
                        NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                JSONObject jsonData  = result.optJSONObject("data");
                                // A reply without a data object goes to onFailed, so the user sees
                                // the top-level msg.
                                if(jsonData==null){
                                    this.onFailed(result) ;
                                    return;
                                }

                                int code = result.optInt("code");
                                int delay = jsonData.optInt("delay");
                                String msg = result.optString("msg");
                                // Only 200 starts the countdown and also toasts msg. Every other
                                // code just shows the server's msg.
                                switch (code){
                                    case 200:
                                        // what is set to the code, which is 200 in this branch,
                                        // matching the handler's check.
                                        Message message = new Message();
                                        message.what = code;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("delay", delay);
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                        ToastUtil.showShortToastCenter(msg);
                                        break;
                                    case 406: //异常手机号
                                        ToastUtil.showShortToastCenter(msg);
                                        break;
                                    case 401: //发送失败
                                        ToastUtil.showShortToastCenter(msg);
                                        break;
                                    case 402: //发送失败
                                        ToastUtil.showShortToastCenter(msg);
                                        break;
                                    default:
                                        ToastUtil.showShortToastCenter(msg);
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(JSONObject result) {
                                String msg = result.optString("msg");
                                // Code 999 replaces the server message with a fixed retry text
                                // that ends in "(999)".
                                if (result.optInt("code")==999){
                                    msg = "获取验证码失败，请重试(999)" ;
                                }
                                ToastUtil.showShortToastCenter(msg);
                            }
                        });
            }
        };
    }


    private View.OnClickListener bindClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneBind("0");
            }
        };
    }

    /**
     * The code is read untrimmed and the phone trimmed. Any replace value other than "1" is sent
     * as "0", so phoneBind("x") sends "0".
     */
    private void phoneBind(String replace) {
        String smscode = etCode.getText().toString();
        phone = etPhone.getText().toString().trim();

        if (!replace.equals("1")) replace = "0";
        Map<String, String> params = new HashMap<>();
        params.put("smscode", smscode);
        params.put("mobile", phone);
        params.put("uid", mUid);
        params.put("token", mToken);
        params.put("replace", replace);

        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/bind",
                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {

            @Override
            public void onSuccess(JSONObject result) {
                JSONObject jsonData  = result.optJSONObject("data");
                if(jsonData==null){
                    this.onFailed(result) ;
                    return;
                }

                String msg = result.optString("msg");
                int code = result.optInt("code");

                // 200 toasts and dismisses the dialog. 300 asks whether to replace the existing
                // binding. Every other code only toasts msg, leaving the dialog open for another
                // try.
                switch (code){
                    case 200: //成功
                        ToastUtil.showShortToastCenter(msg);
                        dismiss();
                        break;
                    case 300: //手机号已经绑定
                        askReplacePhone(msg);
                        break;
                    case 406: //无效手机号码
                        ToastUtil.showShortToastCenter(msg);
                        break;
                    default:
                        ToastUtil.showShortToastCenter(msg);
                        break;
                }
            }

            @Override
            public void onFailed(JSONObject result) {
                // With no data object, a fixed binding-error text is shown instead of the server
                // msg. Otherwise the same code switch as in onSuccess applies.
                JSONObject jsonData  = result.optJSONObject("data");
                if(jsonData==null){
                    ToastUtil.showShortToastCenter("手机号绑定异常" );
                    return;
                }
                String msg = result.optString("msg");
                int code = result.optInt("code");
                switch (code){
                    case 200: //成功
                        ToastUtil.showShortToastCenter(msg);
                        dismiss();
                        break;
                    case 300: //手机号已经绑定
                        askReplacePhone(msg);
                        break;
                    case 406: //无效手机号码
                        ToastUtil.showShortToastCenter(msg);
                        break;
                    default:
                        ToastUtil.showShortToastCenter(msg);
                        break;
                }
            }
        });

    }

    /**
     * Yes calls phoneBind("1"), which re-reads the current input fields. No does nothing, so the
     * bind dialog stays open.
     */
    private void askReplacePhone(String msg){
        new PromptDialog(sContext).setPromptText(msg).setCancelText("否").setDetermineText("是")
                .setViewWidth(290)
                .setDialogClickListener(new PromptDialog.onLister() {
                    @Override
                    public void cancelCallback() {
                    }

                    @Override
                    public void determineCallback() {
                        phoneBind("1");
                    }
                })
                .show();
    }

    private View.OnClickListener closeBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }


}
