/*
 * Loads two properties files from assets into static tables that last for the process, and answers
 * key lookups from them.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The Pool configuration (poolsdk_config.properties) and the game's cp configuration
 * (poolsdk_cp_config.properties), both shipped in assets. A key that is absent reads as "".
 */
public class PoolSdkConfig {
    private static final Properties sConfig = new Properties();
    private static final Properties sCpConfig = new Properties();

    /**
     * Call this once an activity exists, before any lookup; PoolReport and PoolAreaUtils read
     * gameid and gamechannelid from it.
     */
    public static void readPoolSdkConfigData(Activity activity) {
        load(activity, "poolsdk_config.properties", sConfig);
        load(activity, "poolsdk_cp_config.properties", sCpConfig);
    }

    private static void load(Activity activity, String fileName, Properties properties) {
        // Files are read as UTF-8, so values may hold non-ASCII text; try-with-resources closes
        // the stream even when load throws.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            PoolSdkLog.logError("read " + fileName + " error:" + e);
        }
    }

    public static String getConfigByKey(String key) {
        return sConfig.getProperty(key, "");
    }

    public static String getCpConfigByKey(String key) {
        return sCpConfig.getProperty(key, "");
    }
}
