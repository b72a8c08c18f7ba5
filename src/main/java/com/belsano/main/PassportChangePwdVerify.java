/*
 * Resets a password through the phone number this dialog is built with. The screen shows that
 * number's first three and last three characters, and the user types the rest into five boxes. The
 * user then requests an SMS code and submits the code with a new password. Before each request the
 * full number is rebuilt from the views. A successful sendcode posts a what-200 message to
 * mHandler, which runs the resend countdown. A successful verify yields an auth_code, which goes
 * straight into changePassword and the reset-pass request. Both the back arrow and the Back key
 * hand control to Passport's login view.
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

public class PassportChangePwdVerify extends BaseDialog
{
    private static final String TAG = "PassportChangePwdVerify";
    // 重发验证码的按钮
    private Button mGetCode;
    private EditText etInputPhone1;
    private EditText etInputPhone2;
    private EditText etInputPhone3;
    private EditText etInputPhone4;
    private EditText etInputPhone5;

    private TextView tvPhoneBefore;
    private TextView tvPhoneAfter;

    // 验证码
    private EditText etCode;
    private EditText etNewPassword;
    private Handler mHandler;
    /**
     * Static, so every instance shares the Activity given to the most recent constructor; every
     * resource id and view lookup below resolves through it.
     */
    private static Activity sContext;

    /**
     * Rebuilt from the views before each of the three requests, so edits made between requests are
     * always picked up.
     */
    private String inputPhone;
    private String mPhone;
    private String mCode;

    /**
     * The context must be an Activity or the cast throws ClassCastException; a null or empty
     * phoneNo leaves both visible number parts blank.
     */
    public PassportChangePwdVerify(Context context, String phoneNo) {
        super(context);

        sContext = (Activity) context;
        mPhone = phoneNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_change_pwd_verify"));

        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgBack"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Passport.getInstance().showLoginNewView();
                    }
                });

        mGetCode = (Button)findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_get_code"));
        mGetCode.setOnClickListener(btGetCodeClick());

        etCode = (EditText)findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_code"));

        tvPhoneBefore = (TextView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_phone_before"));
        // Needs at least three characters or substring throws; for "12345678901" this shows "123"
        // and the line below shows "901".
        tvPhoneBefore.setText((mPhone != null && !mPhone.equals("")) ? mPhone.substring(0, 3) : "");

        tvPhoneAfter = (TextView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_phone_after"));
        tvPhoneAfter.setText((mPhone != null && !mPhone.equals("")) ? mPhone.substring(mPhone.length()-3, mPhone.length()) : "");

        findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btnChangePwd"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkCodeVerification();
                    }
                });

        etNewPassword = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_new_pwd"));

        // Created without a Looper argument, so it binds to the thread running onCreate; network
        // callbacks send messages here and the countdown runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the code 200 that sendcode puts in message.what starts a countdown; any
                // other what is ignored.
                if (msg.what == 200) {
                    int delay = msg.getData().getInt("delay");
                    // 0.已发送，按钮禁用
                    mGetCode.setClickable(false);
                    mGetCode.setEnabled(false);
                    // 1.获取校验码按钮倒计时显示
                    new CountDownTimer(delay * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so 59800 ms remaining shows as 59.
                            mGetCode.setText("（" + millisUntilFinished / 1000 + "）秒后重试");

                        }

                        public void onFinish() {
                            mGetCode.setClickable(true);
                            mGetCode.setText("获取验证码");
                            mGetCode.setEnabled(true);
                        }
                    }.start();
                }
            }
        };

        etInputPhone1 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_input_phone_1"));
        etInputPhone2 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_input_phone_2"));
        etInputPhone3 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_input_phone_3"));
        etInputPhone4 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_input_phone_4"));
        etInputPhone5 = (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_input_phone_5"));
        NBUtils.editTextGetFocus(etInputPhone1);
        // Chains the boxes pairwise; the last link sends focus from box five to the code field.
        setInputPhone(etInputPhone1, etInputPhone2);
        setInputPhone(etInputPhone2, etInputPhone3);
        setInputPhone(etInputPhone3, etInputPhone4);
        setInputPhone(etInputPhone4, etInputPhone5);
        setInputPhone(etInputPhone5, etCode);

        Passport.getInstance().kfTextProcessing((TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_agreement_msg")));
    }

    private void setInputPhone(final EditText inputPhone, final EditText getEtFocus) {
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Start 0 with nothing replaced means text went into position 0, as when typing
                // into an empty box, so focus moves to the next field; deleting gives before 1 and
                // does not move it.
                if (start == 0 && before == 0) {
                    NBUtils.editTextGetFocus(getEtFocus);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // No backward watcher on the code field, so typing the code never pulls focus back to box
        // five.
        if (getEtFocus == etCode) {
            return;
        }
        // Watchers run in the order they were added. Typing into empty box two first fires this
        // watcher (focus to box one), then box two's forward watcher (focus to box three), so
        // focus ends on box three. Deleting from box two fires only this one and returns focus to
        // box one.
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

    //获取验证码
    private View.OnClickListener btGetCodeClick(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The masked ends come from tvPhoneBefore and tvPhoneAfter, so the number sent is
                // the known prefix, the typed middle and the known suffix.
                inputPhone = tvPhoneBefore.getText().toString()+ etInputPhone1.getText().toString() + etInputPhone2.getText().toString() + etInputPhone3.getText().toString()
                        + etInputPhone4.getText().toString() + etInputPhone5.getText().toString() + tvPhoneAfter.getText().toString();

                Map<String, String> params = new HashMap<>();
                // The same codetype is sent again at verify; the code is requested and checked
                // under that one type.
                params.put("codetype", "findpass");
                params.put("mobile", inputPhone);

                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/sendcode", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject jsonData = result.optJSONObject("data");
                        // A reply without a data object goes down the failure path and shows its
                        // msg.
                        if(jsonData == null) {
                            onFailed(result);
                        }else {

                            int code = result.optInt("code");
                            // Taken from data, while code and msg come from the top level of the
                            // reply.
                            int delay = jsonData.optInt("delay");//倒计时时间

                            String msg = result.optString("msg");
                            if (code != 200) {
                                ToastUtil.showShortToastCenter(msg);
                            } else {
                                //发送成功，进入倒计时验证阶段
                                Message message = new Message();
                                message.what = code;
                                Bundle bundle = new Bundle();
                                bundle.putInt("delay", delay);// 2. 下次可以重发验证码的时间间隔
                                message.setData(bundle);
                                // Hands the delay to mHandler, which disables the button and
                                // starts the countdown.
                                mHandler.sendMessage(message);
                                ToastUtil.showShortToastCenter( msg);
                            }
                        }
                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        String msg = result.optString("msg");
                        // Code 999 swaps the server text for a fixed retry message; any other
                        // failure shows the server msg as it is.
                        if(result.optInt("code") == 999) {
                            msg = "获取验证码失败，请重试(999)";
                        }
                        ToastUtil.showShortToastCenter(msg);

                    }
                });
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shows the login view, then still passes the key to the dialog's default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Passport.getInstance().showLoginNewView();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 验证码校验
     */
    private void checkCodeVerification() {
        // Reads the code and rebuilds the number again, so the verified number is what the boxes
        // hold now, not what was sent to sendcode.
        mCode = etCode.getText().toString();
        inputPhone = tvPhoneBefore.getText().toString()+ etInputPhone1.getText().toString() + etInputPhone2.getText().toString() + etInputPhone3.getText().toString()
                + etInputPhone4.getText().toString() + etInputPhone5.getText().toString() + tvPhoneAfter.getText().toString();

        Map<String,String> params = new HashMap<>();
        params.put("codetype", "findpass");
        params.put("mobile", inputPhone);
        params.put("vcode", mCode);

        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/verify", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject jsonData = result.optJSONObject("data");
                // As with sendcode, a missing data object is handled as a failure.
                if(jsonData == null) {
                    onFailed(result);
                }else {
                    int code = result.optInt("code");
                    String msg = result.optString("msg");
                    if(code != 200) {
                        NBUtils.log(TAG, "验证码校验失败 code:" + code);
                        ToastUtil.showShortToastCenter(msg);
                    }else {
                        // optString gives an empty string if auth_code is absent; the value is
                        // passed to changePassword unchecked and is the only proof of verification
                        // that reset-pass receives.
                        String authCode = jsonData.optString("auth_code");
                        changePassword(authCode);
                    }
                }
            }

            @Override
            public void onFailed(JSONObject result) {
                String msg = result.optString("msg");
                if(result.optInt("code") == 999) {
                    // This is the verify request, yet its 999 message is the same text used when
                    // fetching a code fails.
                    msg = "获取验证码失败，请重试(999)";
                }
                ToastUtil.showShortToastCenter(msg);
            }
        });
    }

    private void changePassword(String authCode) {
        // Rebuilt once more so reset-pass gets the same number string that verify just accepted,
        // unless the boxes changed in between.
        inputPhone = tvPhoneBefore.getText().toString()+ etInputPhone1.getText().toString() + etInputPhone2.getText().toString() + etInputPhone3.getText().toString()
                + etInputPhone4.getText().toString() + etInputPhone5.getText().toString() + tvPhoneAfter.getText().toString();

        Map<String,String> params = new HashMap<>();
        // One password field feeds both password and password_repeat, so any match check on the
        // two always passes.
        params.put("password", etNewPassword.getText().toString());
        params.put("password_repeat", etNewPassword.getText().toString());
        params.put("auth_code", authCode);
        params.put("mobile", inputPhone);

        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/reset-pass", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {
                // Success goes to Passport.editPwdSuccess and shows the server msg; unlike the
                // earlier callbacks, this one does not check data or code first.
                NBLoading.getInstance().hide();
                Passport.getInstance().editPwdSuccess();
                ToastUtil.showShortToastCenter(result.optString("msg"));
            }

            @Override
            public void onFailed(JSONObject result) {
                NBLoading.getInstance().hide();
                String msg = result.optString("msg");
                // For 999 the message tells the user to try the password change again later.
                if(result.optInt("code") == 999) {
                    msg = "密码修改失败，请稍候再试(999)";
                }
                ToastUtil.showShortToastCenter(msg);
            }
        });
    }
}
