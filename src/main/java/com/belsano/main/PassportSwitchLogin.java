/*
 * Offers a quick re-login dialog for the most recently used account, built from the users that
 * Passport has saved. onCreate fills the header with the account name, a masked form for phone
 * numbers and a last-login message, then wires the buttons and popups. The login button reads the
 * name in the header and posts it with that user's stored token to the passport login endpoint; on
 * success the user is saved and Passport.loginSuccess takes over. The dropdown lists every saved
 * user and hands the header views and its popup to the adapter. The Activity passed to the
 * constructor is kept in a static field that every resource lookup depends on.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportSwitchUserListData;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassportSwitchLogin extends BaseDialog {
    private static final String TAG = "PassportSwitchLogin";

    private ImageView imgMore;
    private ImageView imgBottom;
    private ImageView imgUser;
    private RelativeLayout rlBottom;
    private TextView username;
    private TextView hideUserName;
    private TextView times;
    /**
     * Static, so it holds the Activity of whichever instance was built last, shared by every
     * instance of this dialog.
     */
    private static Activity sContext;
    private TextView tv_agreement;

    /**
     * Rebuilt from Passport.getUsers each time the list popup opens, as is the adapter below.
     */
    private List<PassportSwitchUserListData> mData = null;
    private PassportSwiftUserListAdapter mAdapter = null;
    private PopupWindow usernameListPopWindow = null;

    public PassportSwitchLogin(Context context) {
        super(context);
        // The cast throws ClassCastException unless the dialog is created with an Activity.
        PassportSwitchLogin.sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids and drawables are resolved by name at runtime, so the passport_switch_login
        // layout must contain every id looked up below.
        this.setContentView(GetResourceIDUtils.getResourceId(sContext, "layout","passport_switch_login"));
        this.findViewById(GetResourceIDUtils.getResourceId(sContext, "id","btnLogin")).setOnClickListener(loginBtnClick());
        this.findViewById(GetResourceIDUtils.getResourceId(sContext, "id","tv_other_login")).setOnClickListener(otherLoginClick());

        // init user info
        username=(TextView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","tv_user"));
        hideUserName=(TextView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","tv_user_hide"));
        times=(TextView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","tv_msg"));
        String currUser=Passport.getInstance().lastUser();
        // With no saved user, a placeholder replaces the name and the masked view is hidden.
        if(currUser==null||currUser.equals("")){
            username.setText("无登录记录");
            username.setVisibility(View.VISIBLE);

            hideUserName.setText("");
            hideUserName.setVisibility(View.GONE);

            times.setText("请使用其他方式登录");
        }else{
            username.setText(currUser);
            // For a phone number, the full number stays in username but is hidden, and only the
            // masked copy is shown; the login button still reads the full value from username.
            if(NBUtils.isPhoneNumber(currUser)) {
                hideUserName.setText(NBUtils.hidePhone4(currUser));
                username.setVisibility(View.GONE);
                hideUserName.setVisibility(View.VISIBLE);
            }
            times.setText(Passport.getInstance().getLoginIntervalTimeMsg(currUser));
        }

        // user img
        imgUser=(ImageView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","imgUser"));
        // The avatar icon follows the same phone-or-not test as the name display.
        imgUser.setBackground(NBUtils.isPhoneNumber(currUser) ?
                sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_phone_yellow")) :
                sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_user_yellow")));

        // init other info
        imgBottom=(ImageView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","imgBottom"));
        // Both the arrow and the bottom row open the user list, and each click builds a new popup.
        imgBottom.setOnClickListener(view -> showUserList());
        rlBottom=(RelativeLayout)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","rlBottom"));
        rlBottom.setOnClickListener(view -> showUserList());

        tv_agreement=findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_agreement"));
        // The agreement text is passed as the layout supplies it, for Passport to process.
        Passport.getInstance().processingAgreementText(tv_agreement,tv_agreement.getText().toString());

        imgMore=(ImageView)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","imgMore"));
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    private void showMenu(){
        View customView = LayoutInflater.from(sContext).inflate(
                GetResourceIDUtils.getResourceId(sContext, "layout","passport_menu_pop_item"), null, false);
        TextView tv_change_pwd = customView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_change_pwd"));
        TextView tv_parents_guardian = customView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_parents_guardian"));
        TextView tv_sdk_version = customView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_sdk_version"));
        // The version label shown in the menu is fixed in code.
        tv_sdk_version.setText("v 4.1");
        final PopupWindow menuPopWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent ColorDrawable(0) gives the popup a background, which PopupWindow needs
        // on older platforms before outside touches or the back key dismiss it.
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        menuPopWindow.setTouchable(true);
        // Returning false lets every touch pass on to the popup as usual.
        menuPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        tv_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPopWindow.dismiss();

                // The flag is set before showChangePwdView runs, so it is in place when that view
                // is shown.
                Passport.getInstance().isFromSwitchLogin = true;
                Passport.getInstance().showChangePwdView();
            }
        });

        tv_parents_guardian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopWindow.dismiss();

                // Any failure is swallowed, for example when no activity can open the URL or the
                // URL is null; the menu has already been dismissed by then.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(NB.getInstance().getParentUrl());
                    intent.setData(uri);
                    sContext.startActivity(intent);
                }catch (Exception e){}
            }
        });
        // The offsets are in pixels and move the menu left and up from the bottom-left corner of
        // the more icon.
        menuPopWindow.showAsDropDown(imgMore, -200, -30);
    }

    private View.OnClickListener loginBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name comes from the header TextView rather than from lastUser, so it sends
                // whatever name the header currently holds.
                String currUsername = username.getText().toString();
                userLogin(currUsername, Passport.getInstance().getUserToken(currUsername));
            }
        };
    }

    private View.OnClickListener otherLoginClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.getInstance().showLoginNewView(2);
            }
        };
    }

    private void showUserList(){
        // 自定义layout 需要设置宽高
        View customView = LayoutInflater.from(sContext).inflate(
                GetResourceIDUtils.getResourceId(sContext, "layout","passport_switch_username_list_pop"), null, false);
        // 创建PopupWindow实例
        usernameListPopWindow = new PopupWindow(customView, NBUtils.dp2px(250), NBUtils.dp2px(160), true);
        // 设置透明背景
        usernameListPopWindow.setBackgroundDrawable(new ColorDrawable(0));

        usernameListPopWindow.setTouchable(true);

        // Any touch resets the arrow to its downward icon, and returning false still lets the list
        // receive the touch.
        usernameListPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸时恢复下拉箭头图标
                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_arrows_bottom")));
                return false;
            }
        });

        // The popup is shown under the view_ anchor before its list is filled. The adapter set
        // below supplies the rows.
        usernameListPopWindow.showAsDropDown(findViewById(GetResourceIDUtils.getResourceId(sContext, "id","view_")));

        ListView userList=(ListView)customView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id","userLv"));

        mData= new LinkedList<PassportSwitchUserListData>();

        List<String> users =Passport.getInstance().getUsers();
        // add data
        for(String s:users){
            // Each saved user becomes one row holding the name, the interval message, a phone or
            // user icon, and the close icon. With no saved users the popup opens empty.
            mData.add(new PassportSwitchUserListData(s,Passport.getInstance().getLoginIntervalTimeMsg(s),
                    NBUtils.isPhoneNumber(s)?
                            GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_phone_yellow"):
                            GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_user_yellow")
                    ,GetResourceIDUtils.getResourceId(sContext, "drawable","nb_ic_close")));
        }

        // The cast holds because mData was just assigned a LinkedList. The adapter also gets the
        // header views and the popup.
        mAdapter=new PassportSwiftUserListAdapter(((LinkedList<PassportSwitchUserListData>) mData),sContext, imgBottom,imgUser,username,hideUserName,times,usernameListPopWindow);
        userList.setAdapter(mAdapter);

        userList.setSelector(GetResourceIDUtils.getResourceId(sContext, "color","nb_gray"));
        userList.setVerticalScrollBarEnabled(true);
    }

    /**
     * Only delegates, so key handling is the same as in BaseDialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return  super.onKeyDown(keyCode, event);
    }

    /**
     * The password field carries the token stored for this user by Passport, not typed input.
     */
    private void userLogin(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        // The loading label is shown before the request and hidden on both the success and failure
        // paths.
        NBLoading.getInstance().setLabel("登录中...").show();
        NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject result) {
                NBLoading.getInstance().hide();

                JSONObject jsonData = result.optJSONObject("data");
                // A reply without a data object is handled as a failure with the same JSON. It has
                // no code unless the server sent one, so it usually falls to 999.
                if(null == jsonData) {
                    onFailed(result);
                    return;
                }

                String uid = jsonData.optString("uid");
                String token = jsonData.optString("token");
                String mobileBind = jsonData.optString("mobile_bind");

                // The user is saved with the new token before loginSuccess runs. optString gives
                // an empty string for any missing field.
                Passport.getInstance().addUser(username,token,uid);

                Passport.getInstance().loginSuccess(uid, token, false, mobileBind);
            }

            @Override
            public void onFailed(JSONObject result) {
                NBLoading.getInstance().hide();
                int code = result.optInt("code", 999);
                // Codes 888 and 889 return silently without a toast.
                if(code == 888 || code == 889) {
                    return;
                }

                String msg = result.optString("msg");
                // A missing code defaults to 999, so a reply such as {"msg":"x"} shows the fixed
                // retry message instead of "x". For any other code the server's msg is shown as it
                // stands.
                if (code == 999) {
                    msg = "登录失败，请稍候再试(999)";
                }

                ToastUtil.showShortToastCenter( msg);
            }
        });
    }
}
