/*
 * Second recovery step for an account with a bound mobile. It shows the first and last three
 * characters of the given phone; the user fills the middle through five edit boxes. The full
 * number is rebuilt from these views for three requests: sendcode, verify and reset-pass. Sendcode
 * success posts a Handler message that disables the code button for a countdown. Verify and reset
 * are chained: checkCodeVerification calls changePassword with the returned auth_code, and only
 * when the reply has a data object and code 200.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

public class PassportRetrievePwdVerify extends BaseDialog {

    private static final String TAG = "PassportRetrievePwdVerify";

    private static Activity sContext = null;

    /**
     * May be null or empty; onCreate then leaves both phone fragments blank.
     */
    private String mPhone;
    private Handler mHandler;
    private Button mGetCode;
    private EditText etCode,etNewPassword,etInputPhone1,etInputPhone2,etInputPhone3,etInputPhone4,etInputPhone5;
    private String mCode;
    private TextView tvPhoneBefore,tvPhoneAfter;
    private String inputPhone;

    public PassportRetrievePwdVerify(Context context, String phone){
        super(context);
        sContext = (Activity) context;
        this.mPhone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetResourceIDUtils.getResourceId(sContext,"layout", "passport_retrieve_pwd_verify"));

        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showLoginNewView();
            }
        });

        mGetCode = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_get_code"));
        mGetCode.setOnClickListener(btGetCodeClick());

        etCode = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_code"));

        tvPhoneBefore = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_phone_before"));
        // For a phone string "12345678901" this shows "123", and the next view shows "901".
        tvPhoneBefore.setText((mPhone == null || mPhone.equals("")) ? "" : mPhone.substring(0,3));

        tvPhoneAfter = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_phone_after"));
        tvPhoneAfter.setText((mPhone == null || mPhone.equals("")) ? "" : mPhone.substring(mPhone.length() - 3, mPhone.length()));



        //确认修改事件
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","btnChangePwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkCodeVerification();

            }
        });



        etNewPassword = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_new_pwd"));

        // The no-argument Handler binds to the Looper of the thread that runs onCreate. Messages
        // sent from the network callback are therefore handled on that thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only what == 200 starts a countdown. The sender sets what to the response code
                // only in its success branch, so it is always 200 there.
                if(msg.what == 200)
                {
                    int delay = msg.getData().getInt("delay");
                    mGetCode.setClickable(false);
                    mGetCode.setEnabled(false);
                    // The total time is delay seconds in milliseconds, with a tick each second.
                    // For delay 60 this is 60000 ms, and the label counts down from about 60. The
                    // button stays disabled until onFinish re-enables it and restores its label. A
                    // delay of 0 finishes at once.
                    new CountDownTimer((delay * 1000),1000)
                    {

                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            mGetCode.setText("（" + (millisUntilFinished / 1000) + "）秒后重试");
                        }

                        @Override
                        public void onFinish()
                        {
                            mGetCode.setClickable(true);
                            mGetCode.setText("获取验证码");
                            mGetCode.setEnabled(true);
                        }
                    }.start();
                }
            }
        };

        etInputPhone1 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_input_phone_1"));
        etInputPhone2 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_input_phone_2"));
        etInputPhone3 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_input_phone_3"));
        etInputPhone4 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_input_phone_4"));
        etInputPhone5 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_input_phone_5"));

        // Focus starts in the first middle box.
        NBUtils.editTextGetFocus(etInputPhone1);

        // Chains the boxes forward 1→2→3→4→5 and ends at the code field. Each call also adds a
        // backward listener on its target box, except for the code field.
        setInputPhone(etInputPhone1, etInputPhone2);
        setInputPhone(etInputPhone2, etInputPhone3);
        setInputPhone(etInputPhone3, etInputPhone4);
        setInputPhone(etInputPhone4, etInputPhone5);
        setInputPhone(etInputPhone5, etCode);

        //客服跳转处理
        TextView tv_agreementMsg = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_agreement_msg"));
        Passport.getInstance().kfTextProcessing(tv_agreementMsg);
    }


    /**
     * Typing into an empty box moves focus to the next box: typing "7" gives start 0, before 0.
     * Deleting that "7" gives before 1, so it does not trigger the move. The target box also gets
     * a listener that refocuses this box on any change. That listener is added before the target's
     * own forward listener, so in the target it runs first. On typing, focus goes back and then
     * forward; on deleting, only back.
     */
    private void setInputPhone(final EditText inputPhone, final EditText getEtFocus){

        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(start == 0 && before == 0){
                    NBUtils.editTextGetFocus(getEtFocus);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The code field gets no backward listener, so typing the verification code never jumps
        // back into the fifth box.
        if(getEtFocus == etCode){
            return;
        }

        getEtFocus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                NBUtils.editTextGetFocus(inputPhone);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private View.OnClickListener btGetCodeClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Full number = shown prefix + the five middle boxes in order + shown suffix. The
                // same expression is rebuilt in checkCodeVerification and changePassword, so edits
                // made between steps go into each later request.
                inputPhone = tvPhoneBefore.getText().toString() + etInputPhone1.getText().toString() +
                        etInputPhone2.getText().toString() + etInputPhone3.getText().toString() +
                        etInputPhone4.getText().toString() + etInputPhone5.getText().toString() +
                        tvPhoneAfter.getText().toString();
                final Map<String , String> p = new HashMap<>();
                // The same codetype value is sent again with the verify request.
                p.put("codetype", "findpass");
                p.put("mobile", inputPhone);

                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/sendcode", NBHTTP.getCommonReqParams(p), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        //校验
                        JSONObject jsonData = result.optJSONObject("data");

                        if (jsonData == null) {
                            onFailed(result);
                            return;
                        }

                        int code = result.optInt("code");
                        // optInt returns 0 when delay is absent, which gives a countdown that ends
                        // at once.
                        int delay = jsonData.optInt("delay");
                        String msg = result.optString("msg");

                        if (code != 200) {
                            ToastUtil.showShortToastCenter(msg);
                        } else {
                            // The response code becomes the message's what field. This matches the
                            // 200 check in mHandler.
                            Message m = new Message();
                            m.what = code;
                            Bundle b = new Bundle();
                            b.putInt("delay", delay);
                            m.setData(b);
                            // Sending through mHandler runs the timer and the button changes on
                            // the thread that created the handler, whichever thread calls this
                            // callback.
                            mHandler.sendMessage(m);
                            ToastUtil.showShortToastCenter(msg);
                        }

                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        String msg = result.optString("msg");
                        int code = result.optInt("code");

                        if (code == 999) {
                            msg = "获取验证码失败，请重试(" + code + ")";
                        }

                        ToastUtil.showShortToastCenter(msg);
                    }
                });




            }
        };
    }

    /**
     * Back shows the login view and still passes the key to BaseDialog.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            Passport.getInstance().showLoginNewView();
        }

        return super.onKeyDown(keyCode, event);
    }


    //验证码校验
    private void checkCodeVerification(){
        // The code and the phone parts are sent untrimmed, exactly as they appear in the views.
        mCode = etCode.getText().toString();
        inputPhone = tvPhoneBefore.getText().toString() + etInputPhone1.getText().toString() +
                etInputPhone2.getText().toString() + etInputPhone3.getText().toString() +
                etInputPhone4.getText().toString() + etInputPhone5.getText().toString() +
                tvPhoneAfter.getText().toString();
        final Map<String , String> p = new HashMap<>();
        p.put("codetype", "findpass");
        p.put("mobile", inputPhone);
        p.put("vcode", mCode);

        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/verify", NBHTTP.getCommonReqParams(p), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {
                //校验
                JSONObject jsonData = result.optJSONObject("data");

                if (jsonData == null) {
                    onFailed(result);
                    return;
                }

                int code = result.optInt("code");
                String msg = result.optString("msg");

                // A non-200 reply is logged with its code and shown as a toast; the password is
                // not changed.
                if (code != 200) {
                    NBUtils.log(TAG, "验证码校验失败 code:" + code);
                    ToastUtil.showShortToastCenter(msg);
                }else {
                    //传递授权码
                    String mAuthCode = jsonData.optString("auth_code");
                    changePassword(mAuthCode);
                }

            }

            @Override
            public void onFailed(JSONObject result) {
                String msg = result.optString("msg");
                int code = result.optInt("code");

                if (code == 999) {
                    msg = "获取验证码失败，请重试(" + code + ")";
                }

                ToastUtil.showShortToastCenter(msg);
            }
        });
    }


    //校验通过，可以修改密码
    private void changePassword(String auth_code){
        // The number is rebuilt once more from the views, so the reset uses whatever the boxes
        // hold at this moment.
        inputPhone = tvPhoneBefore.getText().toString() + etInputPhone1.getText().toString() +
                etInputPhone2.getText().toString() + etInputPhone3.getText().toString() +
                etInputPhone4.getText().toString() + etInputPhone5.getText().toString() +
                tvPhoneAfter.getText().toString();
        //修改密码
        final Map<String , String> p = new HashMap<>();
        // The one new-password field fills both password and password_repeat; nothing compares
        // them locally.
        p.put("password", etNewPassword.getText().toString());
        p.put("password_repeat", etNewPassword.getText().toString());
        p.put("auth_code", auth_code);
        p.put("mobile", inputPhone);

        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/reset-pass", NBHTTP.getCommonReqParams(p), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {

                // Any reply that reaches onSuccess counts as success here. Unlike the other two
                // requests, there is no data or code check before editPwdSuccess runs and the
                // server message is shown.
                NBLoading.getInstance().hide();
                Passport.getInstance().editPwdSuccess();
                ToastUtil.showShortToastCenter(result.optString("msg"));
            }

            @Override
            public void onFailed(JSONObject result) {
                NBLoading.getInstance().hide();
                String msg = result.optString("msg");
                int code = result.optInt("code");
                // Only 999 swaps in a fixed local message with the code; any other failure shows
                // the server msg.
                if(code == 999){
                    msg = "密码修改失败，请稍候再试(" + code + ")";
                }

                ToastUtil.showShortToastCenter(msg);
            }
        });
    }

}
