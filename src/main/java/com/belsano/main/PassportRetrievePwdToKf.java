/*
 * Recovery step for an account that has no bound mobile. The passport_retrieve_pwd_to_kf layout
 * has a btn_kf button that calls Passport.openKf(). The back arrow and the hardware back key both
 * return through Passport.showLoginNewView().
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.dialog.BaseDialog;

public class PassportRetrievePwdToKf extends BaseDialog {

    private static final String TAG = "PassportRetrievePwdToKf";

    /**
     * Static, so the latest instance's Activity is used for every lookup; the constructor throws
     * if the Context is not an Activity.
     */
    private static Activity sContext = null;

    public PassportRetrievePwdToKf(Context context){
        super(context);
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetResourceIDUtils.getResourceId(sContext,"layout", "passport_retrieve_pwd_to_kf"));

        //返回事件
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","imgBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().showLoginNewView();
            }
        });

        //客服点击事件
        findViewById(GetResourceIDUtils.getResourceId(sContext,"id","btn_kf")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Passport.getInstance().openKf();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // After the login view is shown, the key still goes to BaseDialog.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Passport.getInstance().showLoginNewView();
        }

        return super.onKeyDown(keyCode, event);
    }

}
