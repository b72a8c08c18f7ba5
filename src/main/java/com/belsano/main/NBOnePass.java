/*
 * Wraps the Geetest OnePassHelper one-tap login: init sets up the helper, creates the shared
 * listener and turns on caching of prefetched numbers, and startGOP requests a token with that
 * listener. init must run first, because startGOP passes the static listener, which is null before
 * then. The listener only logs success and failure, so token results reach no caller.
 */
package com.belsano.main;

import android.content.Context;

import com.geetest.onepassv2.OnePassHelper;
import com.geetest.onepassv2.listener.OnePassListener;
import com.belsano.helper.utils.NBUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述：极验一键登录
 */
public class NBOnePass {

    /**
     * Replaced on each init call and shared by every later startGOP call.
     */
    private static OnePassListener onePassListener;

    /**
     * 一键登录（极验） 初始化
     * @param activity 调用上下文
     */
    protected static void init(Context activity) {

        //初始化一键登录的实例
        OnePassHelper.with().init(activity, "ConstSDK.APP_ID_OP", 8000);

        onePassListener = new OnePassListener(){
            @Override
            public void onTokenSuccess(JSONObject jsonNB) {
                NBUtils.log("NB-NBOnePass", "onTokenSuccess:"+jsonNB.toString());
            }
            @Override
            public void onTokenFail(JSONObject jsonNB) {
                NBUtils.log("NB-NBOnePass", "本机认证失败");
            }
            @Override
            public boolean onAlgorithm() {
                return super.onAlgorithm();
            }
        };

        //缓存预取号结果，下次授权时尝试使用缓存结果
        OnePassHelper.with().setCacheNumberEnable(true);
    }

    protected static void startGOP(String appKey) {
        // Uses the listener from the latest init, so results are only logged.
        OnePassHelper.with().getToken(appKey, onePassListener);
    }

    /**
     * 退回
     */
    protected static void cancel() {
        OnePassHelper.with().cancel();
    }

    /**
     * 获取当前缓存下来的phoneNumber（string类型)
     */
    protected static String getCachedNumber(){
        return OnePassHelper.with().getCachedNumber();
    }

    /**
     * 获取当前缓存下来的phoneNumber（字符串数组类型）
     */
    protected static List<String> getCachedNumbers(String appId){
        return OnePassHelper.with().getCachedNumbers(appId);
    }

}
