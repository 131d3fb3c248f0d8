/*
 * The host's start (Android itself is not here): under Robolectric, Android creates the manifest's
 * Application, then this starts LaunchActivity with the stand-in web server running, and prints
 * what it did. An account given as -Daccount=... is signed in first, so the server list loads.
 */
package com.lorvezo.vpn.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.service.AppLifecycle;
import com.lorvezo.vpn.service.NodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", version " + Settings.Variable.appVersion + ", web server " + Settings.Variable.webServer.get(0).getUrl());
        StubWebServer.start();
        Settings.Variable.account = System.getProperty("account");
        System.out.println("Account: " + Settings.Variable.account);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        System.out.println("LaunchActivity started; visible activities: " + AppLifecycle.getInstance().getAliveCount());

        NodeService nodes = NodeService.getInstance();
        for (int i = 0; i < 40 && (nodes.isLoading.get() || nodes.resp != null && nodes.peek() == null); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (nodes.resp == null) {
            System.out.println("Server list: not loaded (no account signed in)");
            return;
        }
        System.out.println("Server list: route version " + Settings.Variable.routeVersion);
        for (NodeBase node : nodes.getAllPubNodes()) {
            System.out.println("  " + node.name + " (" + node.code + ") load " + node.load + "%, delay " + node.delay + " ms");
        }
        NodeBase best = nodes.peek();
        System.out.println("Fastest overseas node: " + (best == null ? "none" : best.name));
    }
}
