/*
 * Extends RemoteCall so that one call fills a ServiceListResp while the SAX parse runs. Each group
 * element sets the current group and node type, and every node element after it is added to that
 * group, so the result depends on document order. doSubmit must run before parsing because it
 * creates resp; getResult returns resp only if a root element was read.
 */
package com.lorvezo.vpn.rmi;

import com.lorvezo.vpn.rmi.resp.ServiceListResp;
import com.lorvezo.vpn.utils.Tools;

import org.xml.sax.Attributes;

import java.util.Map;

/**
 * Loads the server list: <traffic>, <public> (repeats) and <private> groups of <node>.
 */
public class ServerList extends RemoteCall {
    public ServiceListResp resp;
    public ServiceListResp.Server group;
    public ServiceListResp.ServerType type;

    public boolean doSubmit() {
        resp = new ServiceListResp();
        return submit("ServerList");
    }

    public ServiceListResp getResult() {
        return root == null ? null : resp;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes attrs) {
        super.startElement(uri, name, qName, attrs);
        // Element names are matched exactly here, unlike the base class's case-insensitive root
        // test.
        switch (qName) {
            case "root":
                // The super call above has just set root, so result() and routeVer read this
                // element's attributes.
                resp.result = result();
                resp.routeVer = Tools.toLong(root.get("routeVer"));
                break;
            case "traffic":
                group = resp.trafficServer;
                type = ServiceListResp.ServerType.traffic;
                break;
            case "public":
                // Each public element starts a new group, so the list keeps one Server per
                // element, in order.
                group = new ServiceListResp.Server();
                resp.publicServer.add(group);
                type = ServiceListResp.ServerType.overseas;
                break;
            case "private":
                group = resp.privateServer;
                type = ServiceListResp.ServerType.dedicated;
                break;
            case "node":
                // A missing attribute comes back as null; load and pingPort go through
                // Tools.toLong.
                Map<String, String> a = map(attrs);
                ServiceListResp.PublicNode node = new ServiceListResp.PublicNode();
                node.name = a.get("name");
                node.code = a.get("code");
                node.load = (int) Tools.toLong(a.get("load"));
                node.ipAddr = a.get("ip");
                node.pingHost = a.get("pingHost");
                node.pingPort = (int) Tools.toLong(a.get("pingPort"));
                // The type comes from the enclosing group element; for example, a node under
                // public gets overseas.
                node.type = type;
                group.node.add(node);
                break;
        }
    }
}
