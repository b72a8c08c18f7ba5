/*
 * Adapts the U8 user interface to the ChangMeng SDK. Every override forwards to the SDK singleton,
 * and the stored activity is added wherever that SDK call takes one. Building the object
 * initialises the SDK with the U8 SDK parameters, so that setup runs before any login or other
 * call made through this instance. Method support is answered from a fixed list of names.
 */
package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;

import com.raldeto.sdk.utils.Arrays;
import com.raldeto.util.CommonUtil;

import java.util.Map;

public class ChangMengUser extends U8UserAdapter {

    private FragmentActivity cpActivity;

    public ChangMengUser(FragmentActivity cpActivity) {
        this.cpActivity = cpActivity;
        // Runs on every construction, so each new instance triggers another initSDK call with the
        // U8 parameters current at that moment.
        ChangMengSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void setupWithParams(String params) {
        ChangMengSDK.getInstance().setupWithParams(params);
    }

    @Override
    public void login() {
        ChangMengSDK.getInstance().login(cpActivity);
    }

    @Override
    public void switchLogin() {
        ChangMengSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        ChangMengSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        ChangMengSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        ChangMengSDK.getInstance().submitExtraData(userExtraData);
    }

    @Override
    public void trackEvent(ReportParams params) {
        ChangMengSDK.getInstance().trackEvent(cpActivity, params);
    }

    /**
     * Field initialisers run before the constructor body, so this list already exists even though
     * it is declared after the constructor.
     */
    private String supportedMethods[] = new String[]{
            "login",
            "switchLogin",
            "logout",
            "exit",
    };

    @Override
    public void showAccountCenter() {
        System.out.println(CommonUtil.GAME_TAG + ": ChangMengUser showAccountCenter...");
        ChangMengSDK.getInstance().showAccountCenter();
    }

    @Override
    public String callFunc(String function, Map params) {
        return ChangMengSDK.getInstance().callFunc(function, params);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Matches the requested name against supportedMethods through the Arrays.contain helper;
        // for example "login" is one of the four entries and "showAccountCenter" is not.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public String getGameSubKey() {
        return ChangMengSDK.getInstance().getGameSubKey();
    }

    @Override
    public boolean hasAreaList() {
        return ChangMengSDK.getInstance().hasAreaList();
    }

    @Override
    public void getAreaListAndMatches() {
        ChangMengSDK.getInstance().getAreaListAndMatches(cpActivity);
    }

    @Override
    public void setMatchArea(String areaKey) {
        ChangMengSDK.getInstance().setMatchArea(cpActivity, areaKey);
    }

}
