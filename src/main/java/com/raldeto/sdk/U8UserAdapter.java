package com.raldeto.sdk;

import java.util.Map;

/**
 * The user plugin of a channel: account, role data, tracking and area calls.
 */
public abstract class U8UserAdapter {

    /**
     * Sets the custom string that the next login hands to the channel.
     */
    public abstract void setupWithParams(String params);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData userExtraData);

    public abstract void trackEvent(ReportParams params);

    public abstract void showAccountCenter();

    public abstract String callFunc(String function, Map params);

    public abstract boolean isSupportMethod(String methodName);

    public abstract String getGameSubKey();

    public abstract boolean hasAreaList();

    public abstract void getAreaListAndMatches();

    public abstract void setMatchArea(String areaKey);
}
