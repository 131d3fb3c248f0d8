package com.lorvezo.vpn.event;

import com.lorvezo.vpn.aidl.NodeBase;

/**
 * Tells listeners that a node's delay was measured.
 */
public class NodePingNotifier extends Notifier<NodeBase> {
    /**
     * One shared instance that passes each measured node to all listeners.
     */
    public static final NodePingNotifier instance = new NodePingNotifier();

    public static NodePingNotifier getInstance() {
        return instance;
    }
}
