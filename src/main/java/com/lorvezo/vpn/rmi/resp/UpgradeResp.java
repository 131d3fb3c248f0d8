package com.lorvezo.vpn.rmi.resp;

import java.io.Serializable;
import java.util.Map;

/**
 * The newest version offered, whether it is forced, and its download url.
 */
public class UpgradeResp implements Serializable {
    /**
     * Serializable so that DialogActivity can carry it as an intent extra.
     */
    public String version;
    public boolean force;
    public String url;

    public UpgradeResp(Map<String, String> root) {
        version = root.get("version");
        // Only "1" forces the upgrade; a missing attribute means it is not forced.
        force = "1".equals(root.get("force"));
        url = root.get("url");
    }

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }
}
