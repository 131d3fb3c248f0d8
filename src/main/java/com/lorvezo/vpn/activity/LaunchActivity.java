package com.lorvezo.vpn.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvezo.vpn.service.NodeService;

/**
 * The launcher; loads the server list when it is due.
 */
public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on each creation of this activity, which includes a tap on the VPN
        // notification.
        NodeService.getInstance().refresh();
    }
}
