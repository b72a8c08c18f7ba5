package com.sybevio.app.sdk.framework.host;

import android.app.Activity;

import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolThreadService;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks the Pool server for reports and the area list from the configured hosts ("poolhost",
 * comma separated): the first configured one at once, then the first that answers the host check.
 */
public class HostHandler {
    private static HostHandler sInstance;
    private String mHost;

    public static synchronized HostHandler getInstance() {
        if (sInstance == null) {
            sInstance = new HostHandler();
        }
        return sInstance;
    }

    /**
     * The check runs on the thread service, so the reports queued after it use its answer.
     */
    public void checkHost(Activity activity) {
        final String[] hosts = PoolSdkConfig.getConfigByKey("poolhost").split(",");
        mHost = hosts[0].trim();
        PoolThreadService.getInstance().addMainTask(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    if (answers(host.trim())) {
                        mHost = host.trim();
                        return;
                    }
                }
                PoolSdkLog.logError("no pool host answers, using " + mHost);
            }
        });
    }

    private boolean answers(String host) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/pool/host").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return ok;
        } catch (Exception e) {
            PoolSdkLog.logError("host " + host + " error:" + e);
            return false;
        }
    }

    public String getHost() {
        return mHost;
    }
}
