/*
 * Feeds a popup list of previously used login accounts from a list of PassportSwitchUserListData
 * and drives a header that lives outside the list. The constructor receives that header's arrow,
 * icon, name, masked-name and time views plus the PopupWindow. The row views in getView share
 * those names but are locals, so the listeners capture the row's own views while selectedOnClick
 * and deleteOnClick write into the header fields. Tapping a row copies it into the header and
 * closes the popup. Tapping delete asks for confirmation, removes the login record through
 * Passport and refills the header from whatever account remains.
 */
package com.belsano.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportSwitchUserListData;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.LinkedList;

public class PassportSwiftUserListAdapter extends BaseAdapter{

    /**
     * 登录数据记录列表
     */
    private LinkedList<PassportSwitchUserListData> mData;

    private Context sContext;
    /**
     * Header views outside the list, written by the click handlers; imgBottom is reset to
     * nb_ic_arrows_bottom whenever this adapter closes the popup.
     */
    private ImageView imgBottom;
    private ImageView imgUser;
    private TextView username;
    private TextView hideUserName;
    private TextView times;

    /**
     * Closed after a selection and after either answer in the delete prompt.
     */
    private PopupWindow popupWindow;

    public PassportSwiftUserListAdapter(LinkedList<PassportSwitchUserListData> switchUserList,
                                        Context sContext,
                                        ImageView imgBottom,
                                        ImageView imgUser,
                                        TextView username,
                                        TextView hideUserName,
                                        TextView times,
                                        PopupWindow pw){
        this.mData = switchUserList;
        this.sContext = sContext;
        this.imgBottom = imgBottom;
        this.imgUser = imgUser;
        this.username = username;
        this.hideUserName = hideUserName;
        this.times = times;
        this.popupWindow = pw;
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
        // The position doubles as the id, so ids shift when items are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row and ignores the recycled view, so the views and listeners
        // below belong to position i alone.
        View v = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "passport_switch_username_list_item"),viewGroup,false);

        ImageView imgDelete = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgDelete"));
        ImageView imgUser = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "imgUser"));
        TextView username = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_user"));
        TextView hideUserName = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_user_hide"));
        TextView tvMsg = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_msg"));

        LinearLayout userLl = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "userLl"));

        RelativeLayout rlDelete = v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "rlDelete"));

        // Icons come from the data item as drawable resource ids, and the time message is shown as
        // given.
        imgDelete.setBackgroundResource(mData.get(i).getDeleteIcon());
        imgUser.setBackgroundResource(mData.get(i).getUserIcon());
        tvMsg.setText(mData.get(i).getTimeMsg());

        username.setText(mData.get(i).getUserName());
        hideUserName.setText(mData.get(i).getHideUserName());
        // A non-empty masked name wins: an item with a masked name shows only that text, while one
        // with an empty hideUserName shows the raw userName. The raw name stays in the hidden
        // view's text, and the click handlers read it from there.
        if (hideUserName.getText().length()>0){
            hideUserName.setVisibility(View.VISIBLE);
            username.setVisibility(View.GONE);
        }else{
            hideUserName.setVisibility(View.GONE);
            username.setVisibility(View.VISIBLE);
        }

        // All five areas of the row select the same account; the lambdas capture the row locals,
        // not the header fields of the same names.
        imgUser.setOnClickListener(v1 -> selectedOnClick(imgUser,username,hideUserName));

        username.setOnClickListener(v1 -> selectedOnClick(imgUser,username,hideUserName));


        hideUserName.setOnClickListener(v1 -> selectedOnClick(imgUser,username,hideUserName));

        tvMsg.setOnClickListener(v1 -> selectedOnClick(imgUser,username,hideUserName));
        userLl.setOnClickListener(v1 -> selectedOnClick(imgUser,username,hideUserName));

        // The icon and its surrounding layout both delete, passing the raw name view so the full
        // account name is removed, not the masked one.
        imgDelete.setOnClickListener(v1 -> deleteOnClick(username));

        rlDelete.setOnClickListener(v1 -> deleteOnClick(username));


        return v;
    }

    /**
     * 选中点击事件
     * @param userImage
     * @param user
     * @param hideUser
     */
    private void selectedOnClick(ImageView userImage,TextView user,TextView hideUser){
        // The arrow is reset because selecting closes the popup.
        imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));

        username.setText(user.getText().toString());
        hideUserName.setText(hideUser.getText().toString());
        // The interval text is fetched again from Passport for the raw account name rather than
        // copied from the row's message.
        times.setText(Passport.getInstance().getLoginIntervalTimeMsg(user.getText().toString()));
        // The header takes the very Drawable object of the row icon.
        imgUser.setBackground(userImage.getBackground());

        // Same visibility rule as the rows: a non-empty masked name hides the raw one.
        String hiddenName = hideUser.getText().toString();
        if (hiddenName!=null&&!hiddenName.equals("")) {
            username.setVisibility(View.GONE);
            hideUserName.setVisibility(View.VISIBLE);
        }else {
            username.setVisibility(View.VISIBLE);
            hideUserName.setVisibility(View.GONE);
        }

        popupWindow.dismiss();
    }

    /**
     * 删除按钮点击事件
     * @param user
     */
    private void deleteOnClick(TextView user) {
        // removeUser receives the raw account name; only the prompt text masks it, through
        // hidePhone4, when isPhoneNumber matches.
        String userName = user.getText().toString();

        //删除用户登录数据列表
        PromptDialog dialog = new PromptDialog(sContext)
                .setPromptText("您确定要删除账号“" + (NBUtils.isPhoneNumber(userName)?NBUtils.hidePhone4(userName):userName) + "”的登录记录（不删除账号数据）")
                .setDetermineText("确定")
                .setCancelText("取消")
                .setViewWidth(290);

        // Both answers close the popup and reset the arrow; only confirm removes the record.
        dialog.setDialogClickListener(new PromptDialog.onLister() {
            @Override
            public void cancelCallback() {
                popupWindow.dismiss();

                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));
            }

            @Override
            public void determineCallback() {
                popupWindow.dismiss();

                imgBottom.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_ic_arrows_bottom")));


                Passport.getInstance().removeUser(userName);
                ToastUtil.showShortToastCenter("删除成功");

                // After removal, a null or empty account list turns the header into a placeholder:
                // the arrow is hidden, the name shows 无登录记录, the masked name is cleared and the
                // time line asks the user to log in another way.
                LinkedList<String> users = Passport.getInstance().getUsers();
                if (users == null||users.size() == 0) {
                    imgBottom.setVisibility(View.INVISIBLE);

                    username.setText("无登录记录");
                    username.setVisibility(View.VISIBLE);

                    hideUserName.setText("");
                    hideUserName.setVisibility(View.GONE);

                    times.setText("请使用其他方式登录");
                } else {
                    // Otherwise the header switches to Passport's last user with the same phone
                    // masking rule and picks the yellow phone or user icon to match; a null or
                    // empty last user leaves the header unchanged.
                    String nowUser = Passport.getInstance().lastUser();
                    if (nowUser != null && !nowUser.equals("")) {
                        username.setText(nowUser);
                        if (NBUtils.isPhoneNumber(nowUser)) {
                            hideUserName.setText(NBUtils.hidePhone4(nowUser));
                            username.setVisibility(View.GONE);
                            hideUserName.setVisibility(View.VISIBLE);
                        } else {
                            // A name that is not a phone number is also put in the masked view,
                            // but that view stays hidden.
                            hideUserName.setText(nowUser);
                            username.setVisibility(View.VISIBLE);
                            hideUserName.setVisibility(View.GONE);
                        }
                        times.setText(Passport.getInstance().getLoginIntervalTimeMsg(nowUser));
                        imgUser.setBackground(sContext.getDrawable(GetResourceIDUtils.getResourceId(sContext, "drawable",
                                NBUtils.isPhoneNumber(nowUser) ? "nb_ic_phone_yellow" : "nb_ic_user_yellow")));
                    }
                }
            }
        }).show();

    }


}
