/*
 * Shows a login dialog with two modes, SMS-code phone login and username/password login, and posts
 * each to its passport HTTP endpoint. initView finds every view by resource name and picks the
 * starting mode from fromUser and the Passport singleton's isLoginShowPhone flag. It also wires
 * all buttons, and the login button dispatches on isPhoneLoginShow to phoneLogin or userLogin.
 * realUser holds the unmasked account name, because the username field may show a masked phone
 * number; userLogin sends realUser rather than the field text. A successful send-code response is
 * handed to mHandler, which runs the resend countdown. dismiss writes from and the current mode
 * back to Passport so the next dialog opens the same way.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportUserListData;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A dialog that also listens for taps on the account drop-down's rows; onItemClick only clears the
 * drop-down flag.
 */
public class PassportLoginNew extends BaseDialog implements AdapterView.OnItemClickListener{
    private static final String TAG = "PassportLoginNew";


    /**
     * The dialog's own Activity. The constructors cast to Activity, so any other Context throws
     * ClassCastException.
     */
    private Activity sContext;

    /**
     * False while the password is masked; imgShow's listener flips it together with the field's
     * transformation method.
     */
    private boolean isPasswordShow;
    /**
     * Tracks whether the arrow icon shows the account drop-down as open. The popup's touch
     * interceptor and onItemClick reset it to false.
     */
    private boolean isUsernameListShow;
    /**
     * True selects SMS login. initView overwrites it from underline_1's visibility, so this
     * initializer only holds until initView runs.
     */
    private boolean isPhoneLoginShow=true;

    private TextView tv_q_reg,tv_reg,tv_agreement,tv_kf_or_more;
    private TextView title1,title2;
    private LinearLayout ll_title1,ll_title2;
    private Button btLogin;
    private ImageView imgBack, imgMore,imgShow,imgBottom;
    private EditText etUsername,etPassword, etPhone,etCode;
    private Button btnGetCode;
    private View userView,underline_1, underline_2;


    /**
     * Rebuilt on every showUserList call from Passport's saved users.
     */
    private List<PassportUserListData>  mData=null;
    private PassportLoginUserListAdapter mAdapter=null;
    /**
     * Replaced on each showUserList call; the adapter callbacks dismiss whichever popup was
     * created last.
     */
    private PopupWindow usernameListPopWindow=null;

    /**
     * Created in onCreate. It receives only the what == 200 message posted by the send-code
     * success path.
     */
    private Handler mHandler;

    /**
     * Caller code that drives the back button. 0 hides it. 1 restarts one-login and dismisses this
     * dialog. 2 opens the swift-login view, and the button is hidden when no accounts are saved.
     */
    private int from = 0;
    /**
     * When non-empty, this account is prefilled and username mode is forced regardless of
     * Passport's mode flag.
     */
    private String fromUser = "";

    //实际的用户名
    private String realUser = "";

    /**
     * Takes from out of Passport, which dismiss writes on every close, so a reopened dialog keeps
     * its previous back-button behavior.
     */
    public PassportLoginNew(Context context) {
        super(context);
        sContext = (Activity) context;
        from = Passport.getInstance().from;
    }

    /**
     * Leaves fromUser empty, so the prefilled account comes from Passport.lastUser().
     */
    public PassportLoginNew(Context context, int from) {
        super(context);
        sContext = (Activity) context;
        this.from = from;
    }

    public PassportLoginNew(Context context, int from, String fromUser) {
        super(context);
        sContext = (Activity) context;
        this.from = from;
        this.fromUser = fromUser;
    }

    /**
     * The layout is resolved by name at runtime, so a layout named passport_login_new must exist
     * in the host resources. initView needs the inflated views, so it must come after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResourceIDUtils.getResourceId(sContext,"layout","passport_login_new"));
        initView();

        // A Handler built without a Looper argument binds to the thread running onCreate, the UI
        // thread, so the countdown and button changes run there even though the HTTP callback
        // posts the message.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 200 is the only value sent, since the send-code callback posts a message only
                // when the server code is 200.
                if(msg.what == 200){
                    Bundle data = msg.getData();
                    // The delay is in seconds. A missing value arrives as 0 through optInt, giving
                    // a zero-length timer whose onFinish re-enables the button at once.
                    int delay = data.getInt("delay");

                    // The button is disabled before the timer starts, so no second code request
                    // can be sent during the wait.
                    btnGetCode.setClickable(false);
                    btnGetCode.setEnabled(false);
                    etCode.requestFocus();
                    //倒计时
                    CountDownTimer timer = new CountDownTimer(delay * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // With a delay of 60 the timer runs 60000 ms in 1000 ms steps, and the
                            // label counts whole seconds down from about 60 via
                            // millisUntilFinished / 1000.
                            btnGetCode.setText("（"+millisUntilFinished/1000 + "）秒后重试");
                        }

                        // Restores the button's label, clickability and enabled state so another
                        // code can be requested.
                        @Override
                        public void onFinish() {
                            btnGetCode.setClickable(true);
                            btnGetCode.setText("获取验证码");
                            btnGetCode.setEnabled(true);
                        }
                    };
                    timer.start();
                }
            }
        };
    }

    /**
     * Runs once from onCreate. It binds views by resource name, chooses the initial mode and
     * prefilled account, and attaches every listener. A missing resource name gives a null view
     * here.
     */
    private void initView(){
        tv_q_reg=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_q_reg"));

        tv_reg=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_reg"));
        tv_kf_or_more=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_kf_or_more"));

        ll_title1=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","ll_title1"));
        ll_title2=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","ll_title2"));

        underline_1=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","underline_1"));
        underline_2=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","underline_2"));

        //下拉账号的View，作为showAsDropDown的View
        userView= findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "userView"));

        // Default title and underline state; both branches below overwrite it.
        ll_title2.setVisibility(View.GONE);
        underline_1.setVisibility(View.VISIBLE);

        etUsername = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_username"));
        etPassword = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_pwd"));

        //设置用户名
        if (fromUser != null && !fromUser.equals("")) {
            // realUser keeps the raw value while the field may show hidePhone4's masked form when
            // the value is a phone number.
            realUser = fromUser;
            etUsername.setText(NBUtils.isPhoneNumber(fromUser) ? NBUtils.hidePhone4(fromUser) : fromUser);
            ll_title1.setVisibility(View.GONE);

            ll_title2.setVisibility(View.VISIBLE);

            underline_1.setVisibility(View.GONE);
            underline_2.setVisibility(View.VISIBLE);

        }else{
            // Without a fromUser, the last saved account from Passport is prefilled instead.
            realUser = Passport.getInstance().lastUser();
            etUsername.setText(NBUtils.isPhoneNumber(realUser) ? NBUtils.hidePhone4(realUser) : realUser);
            ll_title1.setVisibility(View.VISIBLE);
            ll_title2.setVisibility(View.GONE);
            underline_1.setVisibility(View.VISIBLE);
            underline_2.setVisibility(View.GONE);
        }


        //登录协议
        tv_agreement=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_agreement"));
        // Passes the agreement view and its current layout text to Passport, which formats it.
        Passport.getInstance().processingAgreementText(tv_agreement,tv_agreement.getText().toString());


        // Phone mode is chosen only when Passport's flag is set and no fromUser was given. This
        // overrides the visibilities set by the prefill branch above; for example, fromUser "abc"
        // gives username mode even when the flag is true.
        if(Passport.getInstance().isLoginShowPhone && (fromUser==null||fromUser.equals(""))){ //显示手机登录
            tv_kf_or_more.setText("联系客服");
            ll_title1.setVisibility(View.VISIBLE);
            ll_title2.setVisibility(View.GONE);
            underline_1.setVisibility(View.VISIBLE);
            underline_2.setVisibility(View.GONE);
        }else { //显示用户名登录
            tv_kf_or_more.setText("忘记密码");
            ll_title1.setVisibility(View.GONE);
            ll_title2.setVisibility(View.VISIBLE);
            underline_1.setVisibility(View.GONE);
            underline_2.setVisibility(View.VISIBLE);
        }
        // underline_1's visibility is the single record of the mode. Both isPhoneLoginShow and
        // Passport's flag are derived from it here and again in dismiss.
        isPhoneLoginShow = underline_1.getVisibility()==View.VISIBLE;
        Passport.getInstance().isLoginShowPhone=underline_1.getVisibility()==View.VISIBLE;

        title1=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_title_1"));
        title1.setOnClickListener(new View.OnClickListener() {
            // Switches to phone mode. The shared tv_kf_or_more label then reads as contact
            // customer service and opens it.
            @Override
            public void onClick(View view) {
                Passport.getInstance().isLoginShowPhone=true;
                isPhoneLoginShow = true;

                tv_kf_or_more.setText("联系客服");
                ll_title1.setVisibility(View.VISIBLE);
                ll_title2.setVisibility(View.GONE);
                underline_1.setVisibility(View.VISIBLE);
                underline_2.setVisibility(View.GONE);
            }
        });
        title2=findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_title_2"));
        title2.setOnClickListener(new View.OnClickListener() {
            // Switches to username mode. The shared label then reads as forgot password and opens
            // password retrieval.
            @Override
            public void onClick(View view) {
                Passport.getInstance().isLoginShowPhone=false;
                isPhoneLoginShow = false;

                tv_kf_or_more.setText("忘记密码");
                ll_title1.setVisibility(View.GONE);
                ll_title2.setVisibility(View.VISIBLE);
                underline_2.setVisibility(View.VISIBLE);
                underline_1.setVisibility(View.GONE);

            }
        });


        tv_q_reg.setOnClickListener(new View.OnClickListener() {
            // When accounts are already saved, the user must confirm in a prompt before qReg runs;
            // with none saved, registration starts immediately.
            @Override
            public void onClick(View view) {
                List<String> users = Passport.getInstance().getUsers();
                if (users.size() > 0) {
                    new PromptDialog(sContext)
                            .setPromptText("您已经有账号了，快速注册新的账号需要新创建角色，您确定要注册新账号吗？")
                            .setCancelText("取消")
                            .setDetermineText("确定")
                            .setViewWidth(290)
                            .setDialogClickListener(new PromptDialog.onLister() {
                                @Override
                                public void cancelCallback() {
                                }

                                @Override
                                public void determineCallback() {
                                    qReg();
                                }
                            })
                            .show();
                } else {
                    qReg();
                }
            }
        });

        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showRegView();
            }
        });

        tv_kf_or_more.setOnClickListener(new View.OnClickListener() {
            // One label serves two actions, chosen by the mode at click time.
            @Override
            public void onClick(View view) {
                if(isPhoneLoginShow){
                    Passport.getInstance().openKf();
                }else {
                    Passport.getInstance().showRetrievePwdView();
                }
            }
        });

        //手机登录注册
        btLogin = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","btn_determine"));
        // The returned listener reads isPhoneLoginShow on each click, so title taps change which
        // login runs.
        btLogin.setOnClickListener(loginClick());


        etPhone = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_phone"));
        etCode = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_code"));
        btnGetCode = findViewById(GetResourceIDUtils.getResourceId(sContext,"id","et_get_code"));
        btnGetCode.setOnClickListener(btGetCodeClick());

        //返回
        imgBack = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgBack"));
        // Read once here and used for the back-button and arrow visibility. Later deletions are
        // reflected through the adapter's setUserNull callback.
        LinkedList<String> users = Passport.getInstance().getUsers();
        //如果切换用户过来的且用户列表为空则隐藏返回按钮
        if (from == 0 || (from == 2 && users != null && users.size() == 0)) {
            // For example, from 2 with an empty list hides the button, while from 1 always shows
            // it.
            imgBack.setVisibility(View.INVISIBLE);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果是从切换用户过来的则跳转到切换用户页面
                if (from == 1) {
                    // Only this branch dismisses the dialog. For from 2 the swift-login view is
                    // shown with this dialog left as is, and any other from value does nothing.
                    Passport.getInstance().startOneLogin();
                    dismiss();
                } else if (from == 2) {
                    Passport.getInstance().showSwiftLoginView();
                }
            }
        });

        //菜单
        imgMore = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgMore"));
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        imgBottom = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgBottom"));
        imgBottom.setOnClickListener(new View.OnClickListener() {
            // Flips the flag and the arrow icon, then calls showUserList in both branches, so
            // every tap builds and shows a new popup.
            @Override
            public void onClick(View view) {
                if (isUsernameListShow) {
                    isUsernameListShow = false;
                    imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));

                } else {
                    isUsernameListShow = true;
                    imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_top")));
                }
                //显示账号列表
                showUserList();
            }
        });
        // The arrow is hidden only when the saved list is known to be empty; a null list leaves it
        // visible.
        imgBottom.setVisibility(users != null && users.size() == 0 ? View.INVISIBLE : View.VISIBLE);


        //显示/隐藏密码
        imgShow = findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgShow"));
        imgShow.setOnClickListener(new View.OnClickListener() {
            // Swaps between masked and plain display and updates the eye icon to match.
            @Override
            public void onClick(View v) {
                if (isPasswordShow) {
                    isPasswordShow = false;
                    imgShow.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_pwd_hide")));
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isPasswordShow = true;
                    imgShow.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_pwd_show")));
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text. length() is never negative, so this always selects the text
                // length.
                etPassword.setSelection(etPassword.length() > 0 ? etPassword.length() : 0);
            }
        });


        // The watcher is added only after the initial setText calls above, so the masked phone
        // shown at startup does not overwrite realUser. Any later setText on etUsername does
        // overwrite it, so the drop-down's callbacks set realUser after their setText.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                NBUtils.log("","etUsername beforeTextChanged");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                NBUtils.log("","etUsername onTextChanged");

            }

            // Copies whatever the field holds into realUser, so a manual edit of a masked phone
            // makes the masked text the account that userLogin sends.
            @Override
            public void afterTextChanged(Editable editable) {
                NBUtils.log("","etUsername afterTextChanged");

                //实际的账号
                realUser = etUsername.getText().toString();
            }
        });

    }

    /**
     * Posts the trimmed phone number with codetype "login" plus the common request parameters. No
     * local check is made on the number before sending.
     */
    private View.OnClickListener btGetCodeClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = etPhone.getText().toString().trim();

                Map<String,String> params = new HashMap<>();
                params.put("codetype","login");
                params.put("mobile",phoneNumber);
                NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/sendcode", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    // A response without a data object is treated as failure even when its code is
                    // 200.
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if(data==null){ //失败的处理
                            onFailed(jsonObject);
                            return;
                        }

                        int code = jsonObject.optInt("code");//状态码
                        int delay = data.optInt("delay");//点击间隔（S）
                        String msg = jsonObject.optString("msg");//提示

                        // Only code 200 starts the countdown. Any other code just shows the server
                        // message.
                        if(code != 200){
                            ToastUtil.showShortToastCenter(msg);
                        }else{
                            // what is set to code, which is 200 on this path, matching the
                            // handler's check. The delay travels in the bundle.
                            Message message = new Message();
                            message.what = code;
                            Bundle bundle = new Bundle();
                            bundle.putInt("delay",delay);
                            message.setData(bundle);

                            mHandler.sendMessage(message);
                            ToastUtil.showShortToastCenter(msg);
                        }
                    }

                    // Code 999 is replaced by a fixed retry message; otherwise the server's msg is
                    // shown, which optString makes "" when absent.
                    @Override
                    public void onFailed(JSONObject jsonObject) {
                        String msg = jsonObject.optString("msg");
                        int code = jsonObject.optInt("code");
                        if(code==999){
                            msg="获取验证码失败，请重试(999)";

                        }
                        ToastUtil.showShortToastCenter(msg);
                    }
                });


            }
        };
    }

    private View.OnClickListener loginClick(){
        return new View.OnClickListener() {
            // The mode is read at click time. Username login sends realUser so a masked phone goes
            // out unmasked.
            @Override
            public void onClick(View v) {
                if(isPhoneLoginShow){

                    phoneLogin();
                }else{

                    userLogin(realUser,etPassword.getText().toString());
                }
            }
        };
    }


    /**
     * Shows the loading dialog, posts the credentials, and on success saves the account and calls
     * loginSuccess with false as its third argument. Every outcome hides the loading dialog first.
     */
    private void userLogin(final String username, String password){
        Map<String,String> params = new HashMap<>();
        params.put("username",username);
        params.put("password",password);
        NBLoading.getInstance().setLabel("登录中...").show();
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            // A missing data object is handed to onFailed, so the 404 and 999 handling there also
            // covers it.
            @Override
            public void onSuccess(JSONObject jsonObject) {
                NBLoading.getInstance().hide();
                JSONObject data = jsonObject.optJSONObject("data");
                if(data==null){ //失败的处理
                    onFailed(jsonObject);
                    return;
                }

                // Defaults to 999 when the code field is absent.
                int code = jsonObject.optInt("code",999);//状态码

                // Code 404 means no such user, and registration is offered for the name that was
                // sent.
                if(code==404){ //用户为空
                    regNewUserPrompt(username);
                    return;
                }

                String uid = data.optString("uid");
                String token = data.optString("token");
                String mobileBind = data.optString("mobile_bind");

                // The account is stored under the name that was sent before the login callback
                // runs.
                Passport.getInstance().addUser(username,token,uid);
                Passport.getInstance().loginSuccess(uid,token,false, mobileBind);

            }

            // A missing code becomes 999, which shows the fixed failure text instead of an empty
            // server message.
            @Override
            public void onFailed(JSONObject jsonObject) {
                NBLoading.getInstance().hide();
                int code = jsonObject.optInt("code",999);//状态码
                String msg = jsonObject.optString("msg");

                if(code==404){ //用户为空
                    regNewUserPrompt(username);
                    return;
                }
                if(code==999){
                    msg="登录失败，请稍候再试(999)";
                }
                ToastUtil.showShortToastCenter(msg);
            }
        });

    }


    //注册新用户提示
    private void regNewUserPrompt(String username){
        // Confirming opens the registration view prefilled with the name that failed; cancel does
        // nothing.
        new PromptDialog(sContext)
                .setPromptText("未找到“"+username+"”账号，是否要注册此账号")
                .setCancelText("取消")
                .setDetermineText("确定")
                .setViewWidth(290)
                .setDialogClickListener(new PromptDialog.onLister() {
                    @Override
                    public void cancelCallback() {

                    }

                    @Override
                    public void determineCallback() {

                        Passport.getInstance().showRegView(username);

                    }
                }).show();

    }


    /**
     * Posts the phone number and SMS code from the two fields. Only code 200 logs in; 406 shows
     * the server message; any other code ends silently after the loading dialog is hidden.
     */
    private void phoneLogin(){
        final String phone_number=etPhone.getText().toString();
        String phone_code=etCode.getText().toString();

        Map<String,String> params = new HashMap<>();
        params.put("mobile",phone_number);
        params.put("smscode",phone_code);
        NBLoading.getInstance().setLabel("登录中...").show();
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/smslogin",
                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    // Unlike the other handlers, msg is read from the data object rather than the
                    // top level.
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        NBLoading.getInstance().hide();
                        JSONObject data = jsonObject.optJSONObject("data");
                        if(data==null){ //失败的处理
                            onFailed(jsonObject);
                            return;
                        }

                        String msg=data.optString("msg");
                        int code = jsonObject.optInt("code");//状态码
                        String uid=data.optString("uid");
                        String token=data.optString("token");
                        String username=data.optString("username");
                        String mobileBind = data.optString("mobile_bind");

                        // 200 登录成功
                        if(code==200){

                            //没有用户名
                            if(username.equals("")){
                                // An empty username means the account is known only by phone. It
                                // is stored under the phone number with false as the third
                                // loginSuccess argument, and its token is also saved through
                                // setUserToken.
                                Passport.getInstance().addUser(phone_number,token,uid);
                                Passport.getInstance().loginSuccess(uid,token,false, mobileBind);
                                Passport.getInstance().setUserToken(phone_number,token);
                            }else { //有用户名
                                // With a username, the account is stored under that name and
                                // loginSuccess gets true as its third argument.
                                Passport.getInstance().addUser(username,token,uid);
                                Passport.getInstance().loginSuccess(uid,token,true, mobileBind);
                            }
                        }else if (code == 406) {
                            // 406 shows the message from the data object.
                            ToastUtil.showShortToastCenter(msg);
                        }

                    }

                    // Shows the server's top-level msg as is, with no fixed text substituted for a
                    // missing one.
                    @Override
                    public void onFailed(JSONObject jsonObject) {
                        NBLoading.getInstance().hide();

                        String msg = jsonObject.optString("msg");
                        ToastUtil.showShortToastCenter(msg);
                    }
                });

    }

    //快速注册
    private void qReg() {
        // Sends only the common parameters; the server creates the account and returns its
        // username, password, uid and token.
        NBLoading.getInstance().setLabel("快速注册中...").show();
        Map<String, String> params = new HashMap<>();
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/register-quick", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            // The new account is saved and logged in first. Only when
            // ConstSDK.IS_SAVE_ACCOUNT_IMAGE is set is IS_NEW_REG marked and the credentials view
            // shown.
            @Override
            public void onSuccess(JSONObject jsonObject) {
                NBLoading.getInstance().hide();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) { //失败的处理
                    onFailed(jsonObject);
                    return;
                }

                String username = data.optString("username");
                String password = data.optString("password");
                String uid = data.optString("uid");
                String token = data.optString("token");

                Passport.getInstance().addUser(username, token, uid);

                NBUtils.log(TAG, "快速注册成功：" + username);

                String mobileBind = data.optString("mobile_bind");

                //登录回调
                Passport.getInstance().loginSuccess(uid, token, true, mobileBind);
                if (ConstSDK.IS_SAVE_ACCOUNT_IMAGE) {
                    ConstSDK.IS_NEW_REG = true;
                    Passport.getInstance().showSaveUserPwdView(username, password);
                }
            }

            // Codes 888 and 889 end with no message. 999 gets a fixed retry text. 406 is shown in
            // a dialog the user must acknowledge, and any other code appears as a toast.
            @Override
            public void onFailed(JSONObject jsonObject) {
                NBLoading.getInstance().hide();

                int code = jsonObject.optInt("code");//状态码
                if (code == 888 || code == 889) {
                    return;
                }
                String msg = jsonObject.optString("msg");

                if (code == 999) {
                    msg = "注册失败，请稍候再试(999)";
                }

                if(code == 406){
                    new PromptDialog(sContext)
                            .setPromptText(msg)
                            .setDetermineText("知道了")
                            .setViewWidth(290)
                            .setDialogClickListener(new PromptDialog.onLister() {
                                @Override
                                public void cancelCallback() {

                                }

                                @Override
                                public void determineCallback() {

                                }
                            })
                            .show();
                }else{
                    ToastUtil.showShortToastCenter(msg);
                }
            }
        });
    }

    /**
     * Builds a new menu popup on each call and anchors it under title2, offset 30 px right and 30
     * px up.
     */
    private void showMenu() {
        final View view = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_menu_pop_item"), null, false);

        TextView tv_change_pwd=view.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_change_pwd"));
        TextView tv_parents_guardian=view.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_parents_guardian"));
        TextView tv_sdk_version=view.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_sdk_version"));
        tv_sdk_version.setText("v 4.1");


        // Passing true makes the popup focusable, so it takes input and closes on touches outside
        // it.
        final PopupWindow menuPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable lets the popup close on outside touches while drawing
        // nothing behind the menu.
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        menuPopWindow.setTouchable(true);
        menuPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            // Returning false passes every touch on to normal handling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        tv_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopWindow.dismiss();
                Passport.getInstance().showChangePwdView();
            }
        });

        tv_parents_guardian.setOnClickListener(new View.OnClickListener() {
            // The menu closes first, then the parent URL from NB opens through a VIEW intent. Any
            // exception, such as no app able to handle the URL, is ignored.
            @Override
            public void onClick(View v) {
                menuPopWindow.dismiss();

                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(NB.getInstance().getParentUrl());
                    intent.setData(content_url);
                    sContext.startActivity(intent);
                } catch (Exception e) {
                }

            }
        });


        menuPopWindow.showAsDropDown(title2, 30, -30);
    }

    /**
     * Creates a new 230 by 120 dp popup under userView on every call and fills it with one row per
     * saved account. The adapter callbacks update the username field and realUser.
     */
    private void showUserList(){
        final View view = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_username_list_pop"), null, false);

        usernameListPopWindow = new PopupWindow(view, NBUtils.dp2px(230), NBUtils.dp2px(120), true);
        usernameListPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        usernameListPopWindow.setTouchable(true);
        usernameListPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            // Any touch that reaches the popup marks the list closed and resets the arrow.
            // Returning false lets the touch continue, so row taps still work.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isUsernameListShow = false;
                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));
                return false;
            }
        });
        usernameListPopWindow.showAsDropDown(userView, 0, 0);

        ListView userList=view.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "userLv"));

        // Each saved account becomes a row carrying the close icon, which the adapter uses for
        // deletion.
        mData=new LinkedList<>();
        List<String> users = Passport.getInstance().getUsers();
        for(String user:users){
            mData.add(new PassportUserListData(user, GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_close")));
        }

        // The cast holds because mData was just created as a LinkedList.
        mAdapter=new PassportLoginUserListAdapter((LinkedList<PassportUserListData> )mData,sContext, new PassportLoginUserListAdapter.PassportLoginUserListListener() {
            // The field shows hideUsername when the adapter supplies one and the raw name when it
            // is empty.
            @Override
            public void selectedClick(String username, String hideUsername) {

                etUsername.setText(hideUsername.equals("")?username:hideUsername);

                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));
                usernameListPopWindow.dismiss();

                //实际的账号
                realUser = username;

            }

            // Once a deletion finishes, the field falls back to Passport's last user, masked when
            // it is a phone number.
            @Override
            public void deleteOverClick() {
                usernameListPopWindow.dismiss();
                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));

                String lastUser = Passport.getInstance().lastUser();
                etUsername.setText(NBUtils.isPhoneNumber(lastUser) ? NBUtils.hidePhone4(lastUser) : lastUser);
                //实际的账号
                realUser = lastUser;
            }

            // Runs when no accounts remain. It clears both fields, which also empties realUser
            // through the watcher, and hides the back button and arrow.
            @Override
            public void setUserNull() {
                etUsername.setText("");
                etPassword.setText("");
                imgBack.setVisibility(View.INVISIBLE);
                imgBottom.setVisibility(View.INVISIBLE);
            }
        });

        userList.setAdapter(mAdapter);
        userList.setOnItemClickListener(this);
        userList.setSelector(GetResourceIDUtils.getResourceId(sContext, "color","nb_gray"));
        userList.setVerticalScrollBarEnabled(true);
    }



    /**
     * Row taps only clear the flag. Selection itself arrives through the adapter's selectedClick
     * callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isUsernameListShow = false;
    }



    /**
     * After the window closes, from and the current mode go back into Passport. The one-argument
     * constructor and initView read them when the dialog is next shown.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        Passport.getInstance().from = from;
        Passport.getInstance().isLoginShowPhone= underline_1.getVisibility()==View.VISIBLE;
        isPhoneLoginShow= underline_1.getVisibility()==View.VISIBLE;
    }
}
