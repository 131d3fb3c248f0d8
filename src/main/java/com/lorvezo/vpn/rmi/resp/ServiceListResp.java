/*
 * Holds one server list, which ServerList fills during parsing. The groups start empty rather than
 * null, so a reply that lacks a group still gives an empty node list.
 */
package com.lorvezo.vpn.rmi.resp;

import com.lorvezo.vpn.aidl.NodeBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list: the traffic group, the public (overseas) groups and the private group.
 */
public class ServiceListResp {
    /**
     * Stays -1 until a root element sets the server's code.
     */
    public int result = -1;
    public long routeVer;
    public Server trafficServer = new Server();
    public List<Server> publicServer = new ArrayList<>();
    public Server privateServer = new Server();

    /**
     * NodeBase parcels these ordinals, so the order of the constants matters.
     */
    public enum ServerType {
        traffic, overseas, dedicated
    }

    public static class Server {
        public List<NodeBase> node = new ArrayList<>();
    }

    /**
     * Stored in Server.node as NodeBase, so reading the ip and ping fields needs this type.
     */
    public static class PublicNode extends NodeBase {
        public String ipAddr;
        public String pingHost;
        public int pingPort;

        public String getPingHost() {
            return pingHost;
        }

        public int getPingPort() {
            return pingPort;
        }
    }
}
