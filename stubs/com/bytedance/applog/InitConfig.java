/*
 * Stand-in for the ByteDance (Toutiao) AppLog attribution SDK's InitConfig; the stand-in AppLog
 * only logs, so the settings are kept for its log line.
 */
package com.bytedance.applog;

public class InitConfig {
    final String mAppId;
    final String mChannel;

    public InitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
