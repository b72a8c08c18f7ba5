/*
 * Holds one row of a login account list: a user name, an int delete icon value, and a masked form
 * of the name that is worked out once at construction, with plain getters and setters.
 */
package com.belsano.ui.data;

import com.belsano.helper.utils.NBUtils;

/**
 * 登录账号列表数据 Bean
 */
public class PassportUserListData {

    private String userName; //用户名
    private int deleteIcon; //用户名输入框的删除 icon
    private String hideUserName; //用户名脱敏 为空则隐藏

    public PassportUserListData(String userName, int deleteIcon) {
        this.userName = userName;
        this.deleteIcon = deleteIcon;
        // Set only at construction, so setUserName leaves it as it is. Names that
        // NBUtils.isPhoneNumber rejects get the empty string.
        this.hideUserName = NBUtils.isPhoneNumber(userName) ? NBUtils.hidePhone4(userName) : "";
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
