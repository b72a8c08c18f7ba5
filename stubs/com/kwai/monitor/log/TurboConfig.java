/*
 * Stand-in for the Kuaishou (Kwai) monitor SDK's TurboConfig; the stand-in TurboAgent only logs,
 * so the settings are kept for its log lines.
 */
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String mAppId;
    String mAppName;
    String mAppChannel;
    OAIDProxy mOAIDProxy;

    public static class TurboConfigBuilder {
        private final TurboConfig mConfig = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            mConfig.mAppId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            mConfig.mAppName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            mConfig.mAppChannel = appChannel;
            return this;
        }

        /**
         * The flag is ignored here, whereas the Kwai SDK uses it to turn on its debug logging.
         */
        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy oaidProxy) {
            mConfig.mOAIDProxy = oaidProxy;
            return this;
        }

        public TurboConfig build() {
            return mConfig;
        }
    }
}
