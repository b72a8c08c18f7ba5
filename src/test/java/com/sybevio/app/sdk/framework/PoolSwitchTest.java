/*
 * Sets PoolPluginHandler's private mXzSwitchState and mConfigSwitchState by reflection on an
 * already initialised SDK, then checks where login, pay, logout, exit and lifecycle calls go.
 * Value 1 of the xz state routes login and pay through the plugin. Value 2 leaves login on the
 * channel. tearDown drains NB's requests, then sets both states back to 0.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Sdk;

import java.util.List;

/** The plugin (xz) path and the config switch, set as the Pool configuration's states would set them. */
@RunWith(RobolectricTestRunner.class)
public class PoolSwitchTest {
    private FragmentActivity activity;
    private final PoolGame.Results results = new PoolGame.Results();

    @Before
    public void setUp() throws Exception {
        activity = PoolGame.activity();
        PoolGame.init(activity);
    }

    @After
    public void tearDown() throws Exception {
        Sdk.settleRequests();
        PoolGame.setSwitch("mXzSwitchState", 0);
        PoolGame.setSwitch("mConfigSwitchState", 0);
    }

    @Test
    public void pluginAloneSignsInThroughTheChannel() throws Exception {
        PoolGame.setSwitch("mXzSwitchState", 2);
        PoolGame.login(results);
        PoolGame.report("eventType", "openSDKLogin");
    }

    @Test
    public void pluginTakesTheChannelLoginPaysAndEndsWithTheLogout() throws Exception {
        PoolGame.setSwitch("mXzSwitchState", 1);
        PoolGame.login(results);
        // Under state 1 the login token is 32 lowercase hex digits.
        assertTrue(results.token.matches("[0-9a-f]{32}"));
        PoolSdkHelper.submitRoleData(PoolGame.role("1"), results);
        PoolSdkHelper.pay(PoolGame.payInfo(), results);
        Sdk.click(Sdk.awaitWith("nbpay_submit"), "nbpay_close");
        // Closing the pay screen still fails the pay, with the same message as on the channel
        // path.
        results.await("payFailed:pay custom:支付失败");
        PoolSdkHelper.setLogoutCallback(results);
        assertSame(results, PoolSdkHelper.getLogoutListener());
        PoolSdkHelper.logout(activity);
        results.await("logout");
        PoolSdkHelper.pay(PoolGame.payInfo(), results);
        // After the logout, a new pay fails with the plugin's not-logged-in message.
        results.await("payFailed:pay custom:xz not logged in");
    }

    @Test
    public void configSwitchKeepsTheGameCallsOffTheChannel() throws Exception {
        PoolGame.setSwitch("mConfigSwitchState", 1);
        // With config state 1 the capability checks answer false and callFunction gives null.
        assertFalse(PoolSdkHelper.hasLogout());
        assertFalse(PoolSdkHelper.hasSwitchAccount());
        assertNull(PoolSdkHelper.callFunction("hasLogout", null));
        PoolSdkHelper.exitGame(results);
        // Checked with no wait, so exit is answered synchronously rather than through the channel.
        assertEquals(List.of("exit"), results);
        PoolSdkHelper.onStop();
        PoolGame.setSwitch("mConfigSwitchState", 2);
        PoolSdkHelper.onStart();
        // onStop under state 1 still reaches NB's log, while onStart under state 2 does not.
        List<String> nb = ShadowLog.getLogsForTag("NB").stream().map(log -> log.msg).toList();
        assertTrue(nb.contains("生命周期：onStop"));
        assertFalse(nb.contains("生命周期：onStart"));
    }
}
