/*
 * Shows saved login records as list rows and turns taps on them into listener callbacks. Each row
 * shows either the masked name or the plain name, and tapping either name passes both texts to
 * selectedClick. Tapping the delete icon or its surrounding area opens a confirmation prompt.
 * Confirming it removes that record from the Passport singleton, notifies the listener, and calls
 * setUserNull when no stored users remain. The list given to the constructor is kept as is and
 * read by position on each call.
 */
package com.belsano.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportUserListData;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.LinkedList;

public class PassportLoginUserListAdapter extends BaseAdapter {

    private LinkedList<PassportUserListData> mData;

    private Context sContext;

    private PassportLoginUserListListener listener ;

    /**
     * Row callbacks. selectedClick fires on a name tap. deleteOverClick fires after either button
     * of the delete prompt. setUserNull fires only when a confirmed deletion leaves the stored
     * user list null or empty.
     */
    public interface PassportLoginUserListListener{
        void selectedClick(String name , String hideName);
        void deleteOverClick();
        void setUserNull();
    }
    public PassportLoginUserListAdapter(LinkedList<PassportUserListData> mData, Context sContext, PassportLoginUserListListener listener) {
        this.mData = mData;
        this.sContext = sContext;
        this.listener = listener ;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever entries before it are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The recycled view argument is not reused, so every call inflates a new row. Layout and
        // view ids are looked up by name at run time.
        View v = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout",
                "passport_username_list_item"), viewGroup, false);
        //得到需要显示的图片资源
        ImageView delete = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgDelete"));
        TextView username = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "userTv"));
        TextView userHideTv = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "userHideTv"));
        RelativeLayout rlDelete = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "rlDelete"));
        delete.setBackgroundResource(mData.get(i).getDeleteIcon());
        //设置文本
        username.setText(mData.get(i).getUserName());
        userHideTv.setText(mData.get(i).getHideUserName());
        //设置显示文本
        if (userHideTv.getText().length()>0){
            userHideTv.setVisibility(View.VISIBLE);
            username.setVisibility(View.GONE);
        }else  {
            userHideTv.setVisibility(View.GONE);
            username.setVisibility(View.VISIBLE);
        }

        //设置监听
        username.setOnClickListener(view1 -> {
            selectedOnClick(username,userHideTv);
        });
        userHideTv.setOnClickListener(view1 -> {
            selectedOnClick(username,userHideTv);
        });
        delete.setOnClickListener(view1 -> {
            // Delete reads the plain name text even when that view is hidden, so the stored record
            // key is used rather than the masked form.
            deleteOnClick(username);
        });
        rlDelete.setOnClickListener(view1 -> {
            deleteOnClick(username);
        });

        return v;
    }

    private void selectedOnClick(TextView user,TextView hideUser) {
        if (listener!=null)
            listener.selectedClick(user.getText().toString(),hideUser.getText().toString());
    }

    private void deleteOnClick(TextView user) {
        //获取用户名
        String userName = user.getText().toString() ;
        // The prompt masks the name with hidePhone4 only when NBUtils judges it a phone number.
        // removeUser below still receives the unmasked userName.
        new PromptDialog(sContext).setPromptText("您确定要删除账号“"+
                (NBUtils.isPhoneNumber(userName) ? NBUtils.hidePhone4(userName): userName)+"”的登录记录（不删除账号数据）").setDetermineText("确定")
                .setCancelText("取消")
                .setViewWidth(290)
                .setDialogClickListener(new PromptDialog.onLister() {
                    @Override
                    public void cancelCallback() {
                        // Cancelling also fires deleteOverClick, so the listener hears about both
                        // outcomes of the prompt.
                        if (listener!=null)
                            listener.deleteOverClick();
                    }

                    @Override
                    public void determineCallback() {

                        Passport.getInstance().removeUser(userName);
                        ToastUtil.showShortToastCenter("删除成功");
                        if (listener!=null)
                            listener.deleteOverClick();
                        // The stored list is re-read after removal, and null and empty are treated
                        // alike. setUserNull therefore runs after deleteOverClick, and only once
                        // the last record is gone.
                        LinkedList<String> users = Passport.getInstance().getUsers();
                        if (users==null||users.size()==0){
                            if (listener!=null){
                                listener.setUserNull();
                            }
                        }
                    }
                })
                .show();

    }
}
