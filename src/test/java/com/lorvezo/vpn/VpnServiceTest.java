/*
 * Runs VpnService end to end under Robolectric with StubWebServer. bind creates the service with a
 * Tokyo 1 node, routes bindService for the SERVICE action to its binder, and attaches a callback
 * that records each status:code pair. connect then fires startCommand and waits for the expected
 * sequence, which covers connect and stop, an unpaid account, refused consent, the disconnect
 * action and swapping the callback.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.aidl.VpnCallback;
import com.lorvezo.vpn.core.VpnService;
import com.lorvezo.vpn.core.VpnStatus;
import com.lorvezo.vpn.service.BoundService;
import com.lorvezo.vpn.stub.ShadowVpnBuilder;
import com.lorvezo.vpn.stub.StubWebServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test names that connect stay short: the data dir holding sock_path is named after the test, and a
 * Unix-domain socket path must stay under 108 bytes.
 */
public class VpnServiceTest extends AppTest {
    /**
     * Status callbacks may arrive off the test thread while await polls this list.
     */
    final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    final VpnCallback.Stub callback = new Callback();
    ServiceController<VpnService> controller;
    VpnService service;
    BoundService bound;
    /**
     * Set once BoundService reports the connection; connectsAndStops waits for it.
     */
    boolean onBound;

    class Callback extends VpnCallback.Stub {
        @Override
        public void onStatusChanged(int status, int code) {
            statuses.add(status + ":" + code);
        }

        @Override
        public void onTrafficChanged(long uplink, long downlink) {
        }
    }

    @Before
    public void bind() {
        // Status 0 and a null prepare result reset static state; prepare returning null means VPN
        // consent is already granted.
        VpnStatus.status = 0;
        ShadowVpnService.setPrepareResult(null);
        // Paying first lets the default connect pass billing, and unpaidArrearage calls reset to
        // undo it.
        StubWebServer.pay(ACCOUNT);
        NodeBase node = new NodeBase();
        node.name = "Tokyo 1";
        Intent start = new Intent(app, VpnService.class).putExtra("node", node).putExtra("bridgeIp", "");
        controller = Robolectric.buildService(VpnService.class, start).create();
        service = controller.get();

        Intent intent = new Intent(app, VpnService.class).setAction("com.lorvezo.vpn.SERVICE");
        // Robolectric delivers bindService only for a registered intent, so this action intent is
        // mapped to the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VpnService.class), service.onBind(intent));
        bound = new BoundService(app);
        bound.addListener(vpnService -> onBound = true);
        bound.attach(callback);
        // Idling delivers the bind result on the main looper, so the callback is attached before
        // any test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void connect(String... expected) throws Exception {
        controller.startCommand(0, 1);
        await(() -> statuses.size() == expected.length);
        assertEquals(List.of(expected), statuses);
    }

    @Test
    public void connectsAndStops() throws Exception {
        connect("1:0", "2:0");
        // This passes once the tunnel is taken and StubWebServer has seen one heartbeat for this
        // session.
        await(() -> onBound && service.v2rayPoint.isTunTaken() && Integer.valueOf(1).equals(StubWebServer.beats.get(service.session)));
        assertEquals(List.of("172.19.0.1/30"), ShadowVpnBuilder.established.addresses);
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tokyo 1", notice.extras.getString(Notification.EXTRA_TITLE));

        service.stopService(0);
        // stopService adds 3:0 and 4:0 before returning, with no wait, and removes the session
        // from the web server.
        assertEquals(List.of("1:0", "2:0", "3:0", "4:0"), statuses);
        assertTrue(StubWebServer.sessions.isEmpty());
        assertFalse(VpnStatus.isActive());

        bound.detach();
        // detach unregisters the callback from the service's list.
        assertEquals(0, service.vpnBinder.callbacks.getRegisteredCallbackCount());
    }

    @Test
    public void unpaidArrearage() throws Exception {
        StubWebServer.reset();
        // Without payment the sequence ends in code 6, and a notification with id 2 and the
        // arrearage text follows.
        connect("1:0", "3:6", "4:6");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification(2) != null);
        assertEquals(app.getString(R.string.account_arrearage),
                shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refusedConsent() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent());
        // A non-null prepare intent means consent is still needed, so the service ends with code
        // 1022 and opens no session.
        connect("1:0", "3:1022", "4:1022");
        assertTrue(StubWebServer.sessions.isEmpty());
    }

    @Test
    public void disconnectButton() throws Exception {
        connect("1:0", "2:0");
        // The first action on the foreground notification sends the disconnect, and the sequence
        // ends in 4:0.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        await(() -> statuses.size() == 4);
        assertEquals("4:0", statuses.get(3));
    }

    @Test
    public void attachWhileBoundSwapsTheCallback() {
        VpnCallback.Stub other = new Callback();
        // Attaching again while bound swaps the callback instead of adding one, so one callback
        // stays registered.
        bound.attach(other);
        assertEquals(1, service.vpnBinder.callbacks.getRegisteredCallbackCount());
        assertSame(other, service.vpnBinder.callbacks.getRegisteredCallbackItem(0));
    }
}
