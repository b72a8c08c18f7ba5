/*
 * Holds one row of an account-switch list: a user name, a time message and two int icon values,
 * plus a masked form of the name that is worked out once when the object is built. All fields are
 * read and replaced through plain getters and setters.
 */
package com.belsano.ui.data;

import com.belsano.helper.utils.NBUtils;

/**
 * 账号切换列表数据 Bean
 */
public class PassportSwitchUserListData {

    private String userName; //用户名
    private int deleteIcon; //用户名输入框的删除 icon
    private String hideUserName; //用户名脱敏 为空则隐藏
    private String timeMsg;
    private int userIcon;

    public PassportSwitchUserListData(String userName, String timeMsg, int userIcon, int deleteIcon) {
        this.userName = userName;
        this.deleteIcon = deleteIcon;
        this.timeMsg = timeMsg;
        this.userIcon = userIcon;
        // hideUserName is set only here. A name that NBUtils.isPhoneNumber accepts becomes
        // NBUtils.hidePhone4 of that name, and any other name gives the empty string. A later
        // setUserName call leaves it unchanged.
        this.hideUserName = NBUtils.isPhoneNumber(userName) ? NBUtils.hidePhone4(userName) : "";
    }

    public String getTimeMsg() {
        return timeMsg;
    }

    public void setTimeMsg(String timeMsg) {
        this.timeMsg = timeMsg;
    }

    public int getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(int userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getDeleteIcon() {
        return deleteIcon;
    }

    public void setDeleteIcon(int deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public String getHideUserName() {
        return hideUserName;
    }

    public void setHideUserName(String hideUserName) {
        this.hideUserName = hideUserName;
    }
}
