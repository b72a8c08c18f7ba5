/*
 * Builds reports and queues them for posting to the Pool server. Each public method fills a string
 * map for one kind of report (event, sdk, role, chat or active). The private report method then
 * adds the game and channel IDs from PoolSdkConfig and queues the post. PoolSdkConfig must be read
 * first, or those IDs go out empty. The open count is shared static state: initOpenCount raises
 * and stores it, and activeHandler sends it.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sybevio.app.sdk.framework.host.HostHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to the Pool server that HostHandler picked, sent in order on the thread service.
 * A report that fails is logged and dropped.
 */
public class PoolReport {
    public static final String INIT = "init";
    public static final String OPEN_SDK = "openSDK";
    public static final String EXIT_SDK = "exitSDK";
    public static final String ENTERGAME = "enterGame";
    public static final String ROLE_UPGRADE = "roleUpgrade";

    /**
     * Zero until initOpenCount runs; activeHandler sends whatever it holds, so calling it first
     * reports 0.
     */
    private static int sOpenCount;

    public static void reportEventWithEventType(String eventType) {
        reportEvent(eventType, new HashMap<String, Object>());
    }

    /** An event report: the event's type with its values. */
    static void reportEvent(String eventType, Map<String, Object> eventValue) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            // Each value becomes text with String.valueOf, e.g. 3 becomes "3" and null becomes
            // "null".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Put after the values, so an eventType key in eventValue is overwritten.
        params.put("eventType", eventType);
        report("event", params);
    }

    public static void reportSDK(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        report("sdk", params);
    }

    public static void reportRoleDataEvent(String type, String roleID, String roleName, int roleLevel, String serverID, String serverName) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("roleID", roleID);
        params.put("roleName", roleName);
        // Level travels as text, e.g. 12 becomes "12".
        params.put("roleLevel", String.valueOf(roleLevel));
        params.put("serverID", serverID);
        params.put("serverName", serverName);
        report("role", params);
    }

    public static void reportChat(String content, String type, String accountID, String accountName, int accountLevel, String serverID, String serverName) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("type", type);
        params.put("accountID", accountID);
        params.put("accountName", accountName);
        params.put("accountLevel", String.valueOf(accountLevel));
        params.put("serverID", serverID);
        params.put("serverName", serverName);
        report("chat", params);
    }

    /**
     * Counts this start of the game; the count is stored across starts and sent with the active
     * report.
     */
    public static void initOpenCount(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("poolsdk", Activity.MODE_PRIVATE);
        // The first start reads the default 0 and stores 1; the next start stores 2.
        sOpenCount = sp.getInt("openCount", 0) + 1;
        // apply updates the stored preferences in memory at once and writes to disk in the
        // background.
        sp.edit().putInt("openCount", sOpenCount).apply();
    }

    public static void activeHandler() {
        Map<String, String> params = new HashMap<>();
        params.put("openCount", String.valueOf(sOpenCount));
        report("active", params);
    }

    private static void report(final String kind, final Map<String, String> params) {
        // Added last, so a gameid or gamechannelid in the caller's map is replaced; this also
        // changes the map that was passed in.
        params.put("gameid", PoolSdkConfig.getConfigByKey("gameid"));
        params.put("gamechannelid", PoolSdkConfig.getConfigByKey("gamechannelid"));
        // The kind picks the path, e.g. a role report goes to /pool/report/role.
        PoolThreadService.getInstance().addMainTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response is ignored; only a thrown error is noticed.
                    PoolUtils.post(HostHandler.getInstance().getHost() + "/pool/report/" + kind, params);
                } catch (Exception e) {
                    PoolSdkLog.logError("report " + kind + " error:" + e);
                }
            }
        });
    }
}
