/*
 * Checks that the test runtime starts the app's own Application with the configured version,
 * domain and first web server URL, and that launching LaunchActivity is counted as one live
 * activity.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.core.Application;
import com.lorvezo.vpn.service.AppLifecycle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
    @Test
    public void startsApplicationThenLaunchActivity() {
        assertTrue(app instanceof Application);
        assertEquals("1.0", Settings.Variable.appVersion);
        assertEquals("com.lorvezo.savevpn", Settings.Variable.appDomain);
        assertEquals("http://127.0.0.1:18980", Settings.Variable.webServer.get(0).getUrl());

        Robolectric.buildActivity(LaunchActivity.class).setup();
        // AppTest zeroes aliveCount before each test, so 1 means only this launch was counted.
        assertEquals(1, AppLifecycle.getInstance().getAliveCount());
    }
}
