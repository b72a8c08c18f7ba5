/*
 * Runs one-tap phone-number login through OneLoginHelper. The static init configures the helper
 * with ConstSDK.APP_ID_OL and registers it. requestToken adds a custom "other login" panel, shows
 * a loading label, and asks for a token using the theme from initConfig. The listener's onResult
 * either hands process_id, token and authcode to verify or reports failure. verify posts them to
 * the server and, on success, records the user and login state in Passport. Every outcome ends in
 * onVerifyEnd, whose code decides whether to stop there or open the regular login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportOneLogin {

    private static final String TAG = "NB OneLoginUtils";

    private Activity sContext ;

    public PassportOneLogin(Activity context) {
        sContext = context;
    }

    /**
     * Static and separate from any instance. It turns on the helper's logging before init and
     * register.
     */
    public static void init(Context context){
        OneLoginHelper.with()
                .setLogEnable(true)
                .init(context, ConstSDK.APP_ID_OL)
                .register(null, 8000);
    }

    /**
     * Builds the authorization page theme. Colors and drawables are resolved by resource name, and
     * the privacy clauses carry two links. Each link is the page host plus a policy path plus
     * "?g=" and the game id, for example getPageHost() + REGISTER_POLICY_URL + "?g=" + GAME_ID.
     */
    private OneLoginThemeConfig initConfig(){
        return  new OneLoginThemeConfig.Builder()
                //设置授权窗口和状态栏设置
                .setDialogTheme(true, 320, 320, 0, 0, false, false)
                .setAuthNavTextView("用户登录", GetResourceIDUtils.getResourceId(sContext,"color", "nb_black"), 20, false, "", 0, 0)
                //设置授权背景图
                .setAuthBGImgPath("nb_layout_shape_white")
                //设置状态栏颜色
                .setStatusBar(0, 0, true)
                //设置logo（图标）的宽高和城中和距离顶部的位置
                .setLogoImgView(null, 0, 0, true, 0, 0, 0)
                .setAuthNavReturnImgView(null, 40, 40, false, 8)
                //设置手机号的字体样式
                .setNumberView(GetResourceIDUtils.getResourceId(sContext,"color", "nb_black"), 18, 20, 0, 0)
                //设置slogan文本的字体样式
                .setSloganView(GetResourceIDUtils.getResourceId(sContext,"color", "nb_black_text_"), 10, 50, 0, 0)
                //设置切换按钮为null则不显示
                .setSwitchViewLayout(null, 0, 0)
                .setSwitchView("其他方式登录", Color.parseColor("#f1b600"), 14, false, 140, 0, 0)
                .setLogBtnLayout("nb_btn_shape_gradient_yellow", 290, 40, 80, 0, 0)
                .setLogBtnTextView("一键登录", GetResourceIDUtils.getResourceId(sContext,"color","nb_black"),15)
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                .setPrivacyLayout(280, 0, 18, 0, true)
                .setPrivacyLayout(280,180,0,0,true)
                .setPrivacyClauseView(Color.parseColor("#80838A"), Color.parseColor("#f1b600"), 12)
                .setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),Typeface.defaultFromStyle(Typeface.NORMAL))
                .setPrivacyClauseTextStrings("我已阅读并同意", "注册协议",
                        NB.getInstance().getPageHost()+ConstNB.REGISTER_POLICY_URL+"?g="+ConstNB.GAME_ID,
                        "","和", "隐私协议",
                        NB.getInstance().getPageHost()+ConstNB.PRIVACY_POLICY_URL+"?g="+ConstNB.GAME_ID,"","和","","","并使用本机号码登录")
                .setPrivacyCheckBox("nb_ic_agree_no", "nb_ic_agree", false, 16, 16)
                .setPrivacyAddFrenchQuotes(true)
                .build();
     }

    /**
     * Inflates the custom panel and registers it with the helper under "title_button". Both "other
     * login" text views end the flow with onVerifyEnd(4), the same as the page's own switch
     * button.
     */
    private void initLogin(){
        LayoutInflater inflater = LayoutInflater.from(sContext);

        LinearLayout otherLoginLayout = (LinearLayout) inflater.inflate(
                GetResourceIDUtils.getResourceId(sContext,"layout","passport_layout_other_login"), null);

        /**
         * 布局文件
         */
        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The top margin goes through dp2px, so the 140 offset is in density-independent units and
        // scales with the screen.
        layoutParamsOther.setMargins(0,NBUtils.dp2px(140),0,0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginLayout.setLayoutParams(layoutParamsOther);

        //其他方法登录布局id
        RelativeLayout ll_other = otherLoginLayout.findViewById(GetResourceIDUtils.getResourceId(sContext,"id","relative")) ;
        //用户记录登录布局ID
        LinearLayout ll_user = otherLoginLayout.findViewById(GetResourceIDUtils.getResourceId(sContext,"id","relative_all"));


        // The shared layout holds two sections. Only the other-login section is shown here, and
        // the saved-user section stays hidden.
        ll_user.setVisibility(View.GONE);
        ll_other.setVisibility(View.VISIBLE);


        //其他登录方式监听
        otherLoginLayout.findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_other_login")).setOnClickListener(v -> {
            onVerifyEnd(4);
        });
        otherLoginLayout.findViewById(GetResourceIDUtils.getResourceId(sContext,"id","tv_other_login_")).setOnClickListener(v -> {
            onVerifyEnd(4);
        });


        /**
         * 授权页元素布局参数
         */
        OneLoginHelper.with().addOneLoginRegisterViewConfig("title_button", new AuthRegisterViewConfig.Builder()
                .setView(otherLoginLayout)
                .setRootViewId(0)
                .setCustomInterface(context -> {
                }).build());
    }

     public void requestToken(){
         // initLogin runs first so the custom view is registered before the token request. The
         // loading label stays up until onResult or onVerifyEnd hides it.
         initLogin();
         NBLoading.getInstance().setLabel("请稍后...").show();
         OneLoginHelper.with().requestToken(initConfig(),oneLoginListener);
     }
    


    /**
     * 一键登录回调
     */
    private AbstractOneLoginListener oneLoginListener = new AbstractOneLoginListener() {

        @Override
        public void onRequestTokenSecurityPhone(String protectPhone) {
            super.onRequestTokenSecurityPhone(protectPhone);
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            // The loader is hidden before parsing because every branch below ends this request.
            NBLoading.getInstance().hide();
            try {
                int status = jsonObject.getInt("status");
                // On status 200, process_id and token are read with getString, so a missing key
                // throws and lands in the JSONException branch as onVerifyEnd(1). authcode uses
                // optString, so a missing key becomes an empty string instead.
                if (status == 200) {
                    //一键登录成功，需要将加密参数 token 和 authcode 传给业务服务端，进行号码校验
                    String process_id = jsonObject.getString("process_id");
                    String token = jsonObject.getString("token");
                    String authCode = jsonObject.optString("authcode");
                    verify(process_id, token, authCode);


                } else {

                    String errorCode = jsonObject.getString("errorCode");
                    // The close codes finish with code 0 and return early, skipping the
                    // onVerifyEnd(1) below. -20303 only logs, then falls through to onVerifyEnd(1)
                    // like every other error code.
                    if ("-20301".equals(errorCode) || "-20302".equals(errorCode)) {
                        //授权页关闭
                        onVerifyEnd(0);
                        Log.d(TAG, "用户点击返回键关闭了授权页面");
                        return;
                    } else if ("-20303".equals(errorCode)) {
                        //一键登录切换登录方式按钮
                        Log.d(TAG, "用户点击切换账号");
                    }
                    onVerifyEnd(1);
                }
            } catch (JSONException e) {
                //解析异常
                onVerifyEnd(1);
            }
        }

        @Override
        public void onPrivacyClick(String name, String url) {
            //监听隐私条款的点击跳转，name：点击协议条款名，url：协议条款跳转地址
            Log.d(TAG, "当前点击了隐私条款名为：" + name + "---地址为:" + url);
        }

        @Override
        public void onLoginButtonClick() {
            //监听登录按钮的点击
            Log.d(TAG, "当前点击了登录按钮");
        }

        @Override
        public void onBackButtonClick() {
            super.onBackButtonClick();
            //监听授权页的返回事件
        }

        // Switching leads to code 4, which opens the regular login view with argument 1.
        @Override
        public void onSwitchButtonClick() {
            super.onSwitchButtonClick();
            //监听授权页的切换事件 切换事件优先级高于关闭授权页的优先级
            onVerifyEnd(4);

        }

        @Override
        public void onLoginLoading() {
            Log.d(TAG,"开始加载 loading");
        }

        @Override
        public void onPrivacyCheckBoxClick(boolean checked) {
            Log.d(TAG, "当前点击了CheckBox, CheckBox 选择状态:" + checked);
        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            Log.d(TAG,"当前弹起授权页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onAuthWebActivityCreate(Activity activity) {
            Log.d(TAG,"当前弹起授权Web页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
            super.onAuthActivityResult(requestCode, resultCode, data);
        }
    };


    /**
     * Posts the three token values, wrapped by getCommonReqParams, to SDK_HOST plus
     * CHECK_PHONE_URL. In the reply, code is read from the top level while msg and the user fields
     * come from the nested data object.
     */
    private void verify(String id, String token, String authCode) {
        Map<String, String> params = new HashMap<>();
        params.put("process_id", id);
        params.put("token", token);
        params.put("authcode", authCode);
        NBHTTP.getInstance().post(PassportConst.SDK_HOST+ConstSDK.CHECK_PHONE_URL,
                NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject jsonData = result.optJSONObject("data");
                        // A reply without a data object is handed to onFailed. That toasts the
                        // top-level msg and ends with code 3.
                        if(jsonData==null){
                            this.onFailed(result) ;
                            return;
                        }

                        String msg = jsonData.optString("msg");
                        int code = result.optInt("code");

                        String uid = jsonData.optString("uid");
                        String token = jsonData.optString("token");
                        String username = jsonData.optString("username");
                        String phone = jsonData.optString("phone");

                        // A non-200 code toasts data.msg and falls back to the regular login view
                        // through code 3. On 200, Passport stores the user and marks the login.
                        // The third loginSuccess argument is true only when username is non-empty,
                        // so "" gives false. Code 2 then only closes the page.
                        if (code != 200) {
                            ToastUtil.showShortToastCenter(msg);
                            onVerifyEnd(3);
                        } else {
                            Passport.getInstance().addUser(phone, token, uid);
                            Passport.getInstance().loginSuccess(uid,token,!username.equals(""),phone);
                            Passport.getInstance().setUserToken(phone, token);
                            onVerifyEnd(2);
                        }

                    }

                    @Override
                    public void onFailed(JSONObject result) {
                        String msg = result.optString("msg");
                        //登录失败
                        ToastUtil.showShortToastCenter(msg);
                        onVerifyEnd(3);
                    }

                });
    }

    /**
     * Always hides the loader and dismisses the authorization page before branching. Codes 0, 1
     * and 3 open showLoginNewView(), and 4 opens showLoginNewView(1). Code 2 and any other value
     * do nothing more.
     */
    private void onVerifyEnd(int code) {
        NBLoading.getInstance().hide();
        OneLoginHelper.with().dismissAuthActivity();
        switch (code) {
            case 1:
            case 0:
            case 3:
                // 授权页关闭或验证失败，进入到常规登录页面
                Passport.getInstance().showLoginNewView();
                break;
            case 2:
                // 验证成功
                break;
            case 4://其他登录方式
                Passport.getInstance().showLoginNewView(1);
                break;
            default:
                break;
        }
    }
}
