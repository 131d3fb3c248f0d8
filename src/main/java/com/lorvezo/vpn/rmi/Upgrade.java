package com.lorvezo.vpn.rmi;

import com.lorvezo.vpn.rmi.resp.UpgradeResp;

/**
 * Asks the web server for the newest version of the app.
 */
public class Upgrade extends RemoteCall {
    public UpgradeResp resp;

    public boolean doSubmit() {
        resp = null;
        if (!submit("Upgrade"))
            return false;
        // Returns true with a null resp when the server answered with a non-zero result.
        if (result() == 0)
            resp = new UpgradeResp(root);
        return true;
    }

    public UpgradeResp getResult() {
        return resp;
    }
}
