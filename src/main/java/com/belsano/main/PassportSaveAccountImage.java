/*
 * Shows a dialog with the account name and password passed to the constructor plus a support QQ
 * number, and lets the user save that panel as an image. Confirm first tries to insert a bitmap of
 * the panel into the shared media store. If anything in that step throws, saveImagePermission
 * writes a PNG to the public Downloads folder instead, asking for storage permission first when it
 * is missing. Cancel, a successful save and each result of the permission request end in the
 * overridden dismiss, which also fires the realNameAuthentication call and clears
 * ConstSDK.IS_NEW_REG.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nbhjq.permissions.OnPermission;
import com.nbhjq.permissions.XXPermissions;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.helper.utils.ViewSaveUtils;
import com.belsano.ui.dialog.BaseDialog;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.List;

/**
 * 功能：保存账号截图数据展示弹框
 */
public class PassportSaveAccountImage extends BaseDialog {

    private static final String TAG = PassportSaveAccountImage.class.getSimpleName();
    /**
     * 上下文
     */
    private Activity sContext;

    /**
     * 账号、密码、QQ及按钮组件
     */
    private LinearLayout saveImage;
    private TextView tv_title;
    private Button cancelBt,determineBt,userNameBt,passWordBt,qqBt;

    private String qq,userName,passWord;

    public PassportSaveAccountImage(Context context,String userName,String passWord) {
        super(context);
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException here; the Activity is used for resource lookup, the prompt and the
        // permission request.
        sContext = (Activity) context;
        this.userName = userName;
        this.passWord = passWord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by resource name at run time, so renaming
        // passport_save_account_image or its ids in XML is not caught when compiling.
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_save_account_image"));
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        saveImage = (LinearLayout) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "ll_save_image"));
        cancelBt = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_cancel"));
        determineBt = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_determine"));

        userNameBt = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_user"));
        passWordBt = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_pwd"));
        qqBt = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_qq"));

        tv_title = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_title"));

        // The labels are filled before any capture can happen, so the saved image carries the
        // plain password text.
        userNameBt.setText("账号: "+userName);
        passWordBt.setText("密码: "+passWord);
        qqBt.setText("客服QQ: "+ConstSDK.KEFU_QQ);

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        determineBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存到图库
                tv_title.setText(NBUtils.getAppName(sContext));
                // The title is restyled to the app name in black at size 18 before either save
                // path runs, and the change is not undone if saving fails.
                tv_title.setTextColor(Color.BLACK);
                tv_title.setTextSize(18);

                try{
                    Bitmap bitmap = ViewSaveUtils.viewConversionBitmap(saveImage);
                    // insertImage stores the bitmap in the shared image collection and returns its
                    // URI string; any exception while capturing, inserting or parsing skips the
                    // dismiss and hands over to saveImagePermission.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(),bitmap,null,null));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    ToastUtil.showShortToastCenter("账号密码截图已保存");

                    dismiss();
                }catch (Exception e){
                    saveImagePermission();
                }

            }
        });
    }

    // 存储权限
    private void saveImagePermission() {
        // The prompt is built up front but is only shown in the branch where storage permission is
        // missing.
        PromptDialog promptDialog = new PromptDialog(sContext)
                .setTitleText("提示")
                .setPromptText("保存账户截图，需要您授予存储权限，否则无法保存，请您点击确认进行授权")
                .setCancelText("取消")
                .setDetermineText("好的")
                .setViewWidth(290);
        // Both read and write storage permissions must already be held to save at once without
        // prompting.
        if (XXPermissions.hasPermission(sContext,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try{
                // The file name is built from the account, e.g. user abc gives
                // Downloads/nbabc.png, so saving again for the same account targets the same path.
                ViewSaveUtils.saveView(sContext,saveImage,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/nb"+userName+".png");
                dismiss();
                promptDialog.dismiss();

                ToastUtil.showShortToastCenter("账号密码截图已保存");

            }catch (Exception e){
                // On failure the dialog stays open, so the user can retry or cancel.
                ToastUtil.showShortToastCenter("保存失败");
            }
        }else {
            promptDialog.setDialogClickListener(new PromptDialog.onLister() {
                @Override
                public void cancelCallback() {
                    ToastUtil.showShortToastCenter("获取权限失败，无法保存账户截图");
                }

                @Override
                public void determineCallback() {
                    // Confirming the prompt starts the runtime request for the two storage
                    // permissions through XXPermissions with constantRequest.
                    XXPermissions.with(sContext)
                            .constantRequest()
                            .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    // all is false when only part of the request was granted; then
                                    // nothing is saved, but the dialog still closes.
                                    if (all){
                                        try{
                                            ViewSaveUtils.saveView(sContext,saveImage,
                                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/nb"+userName+".png");

                                            ToastUtil.showShortToastCenter("账号密码截图已保存");
                                        }catch (Exception e){
                                            ToastUtil.showShortToastCenter("保存失败");
                                        }

                                    }
                                    dismiss();
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean never) {
                                    dismiss();
                                    // never only changes the toast text between a permanent and a
                                    // one-off denial; the dialog has already been closed either
                                    // way.
                                    if(never){
                                        ToastUtil.showShortToastCenter("权限被永久拒绝，无法保存账户截图");
                                    }else{
                                        ToastUtil.showShortToastCenter("获取权限失败，无法保存账户截图");
                                    }
                                }
                            });
                }
            })
                    .show();
        }
    }




    @Override
    public void dismiss() {
        super.dismiss();
        // Every close, including cancel, runs the realNameAuthentication call with the current
        // login certification and then clears ConstSDK.IS_NEW_REG.
        NB.getInstance().realNameAuthentication(true,NB.getInstance().getLoginCertification(),null);

        ConstSDK.IS_NEW_REG = false;
    }
}
