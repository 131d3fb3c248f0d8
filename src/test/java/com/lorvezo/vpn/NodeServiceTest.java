/*
 * Exercises NodeService's node list: loading and pinging it at launch, reloading without
 * duplicates, refusing to refresh when signed out or while the VPN is active, and failing without
 * a response when the web server can't be reached. freshList clears the singleton and the VPN
 * status before each test, so every case builds its own NodeService.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.core.VpnStatus;
import com.lorvezo.vpn.entity.WebServer;
import com.lorvezo.vpn.event.NodeLoadNotifier;
import com.lorvezo.vpn.event.NodePingNotifier;
import com.lorvezo.vpn.event.Notifier;
import com.lorvezo.vpn.rmi.resp.ServiceListResp;
import com.lorvezo.vpn.service.NodeService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class NodeServiceTest extends AppTest {
    @Before
    public void freshList() {
        NodeService.instance = null;
        VpnStatus.status = 0;
    }

    /**
     * Drains the queue with poll and asserts that each node's delay is no smaller than the one
     * before, so the queue hands out nodes fastest first. The names are then sorted so that
     * membership is compared whatever the order of ties.
     */
    static List<String> names(Queue<NodeBase> queue) {
        List<String> names = new ArrayList<>();
        long delay = Long.MIN_VALUE;
        for (NodeBase node; (node = queue.poll()) != null; delay = node.delay) {
            assertTrue(node.delay >= delay);
            names.add(node.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void launchLoadsAndPingsTheList() throws Exception {
        List<ServiceListResp> loaded = new ArrayList<>();
        List<NodeBase> pinged = Collections.synchronizedList(new ArrayList<>());
        Notifier.Listener<ServiceListResp> onLoad = loaded::add;
        Notifier.Listener<NodeBase> onPing = pinged::add;
        NodeLoadNotifier.getInstance().addListener(onLoad);
        NodePingNotifier.getInstance().addListener(onPing);
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            await(() -> pinged.size() == 5);
        } finally {
            // The listeners are removed in finally so that a failed wait can't leave them on the
            // shared notifiers for later tests.
            NodeLoadNotifier.getInstance().removeListener(onLoad);
            NodePingNotifier.getInstance().removeListener(onPing);
        }
        NodeService nodes = NodeService.getInstance();
        assertEquals(1, loaded.size());
        assertEquals(3, Settings.Variable.routeVersion);
        assertEquals(4, nodes.getAllPubNodes().size());
        assertEquals(ServiceListResp.ServerType.overseas, nodes.peek().type);
        // priorityMap groups nodes by a country key, and draining the fr queue gives both Paris
        // nodes.
        assertEquals(List.of("Paris 1", "Paris 2"), names(nodes.priorityMap.get("fr")));
        NodeBase fastest = nodes.peek();
        // peek must agree with the minimum of priority under order, so the head is the fastest
        // node by that comparator.
        assertEquals(fastest, nodes.priority.stream().min(nodes.order).get());
        assertEquals(List.of("Paris 1", "Tokyo 1"), names(nodes.priority));
    }

    @Test
    public void reloadKeepsOneCopyOfEachNode() {
        NodeService nodes = NodeService.getInstance();
        assertTrue(nodes.load(false).isSucceed());
        assertTrue(nodes.load(false).isSucceed());
        // Two loads still give four public nodes, so a reload replaces the list rather than
        // appending to it.
        assertEquals(4, nodes.getAllPubNodes().size());
    }

    @Test
    public void refreshOnlyWhenLoggedInAndVpnInactive() {
        NodeService nodes = NodeService.getInstance();
        VpnStatus.status = 2;
        // With status 2, refresh starts no load; status 4 with an account does.
        nodes.refresh();
        assertFalse(nodes.isLoading.get());
        VpnStatus.status = 4;
        Settings.Variable.account = null;
        nodes.refresh();
        assertFalse(nodes.isLoading.get());
        Settings.Variable.account = ACCOUNT;
        nodes.refresh();
        // The load may already have finished and left resp set, so either outcome shows that
        // refresh started one.
        assertTrue(nodes.isLoading.get() || nodes.resp != null);
    }

    @Test
    public void failedLoadIsAFailedResult() {
        Settings.Variable.webServer = Collections.singletonList(new WebServer("http://127.0.0.1:1"));
        assertFalse(NodeService.getInstance().load(false).isSucceed());
        // A failed load leaves resp null.
        assertNull(NodeService.getInstance().resp);
    }
}
