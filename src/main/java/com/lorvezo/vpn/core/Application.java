/*
 * Runs once per process before any component starts. It collects the app and device identity that
 * RemoteCall sends, loads the web server list from resources, and registers with AppLifecycle. All
 * of this must finish before the first web call, because RemoteCall reads these fields directly.
 */
package com.lorvezo.vpn.core;

import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.entity.WebServer;
import com.lorvezo.vpn.service.AppLifecycle;
import com.lorvezo.vpn.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app: fills Settings.Variable and counts the visible activities.
 */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Variable.appDomain = getPackageName();
        try {
            // If the package lookup fails, appVersion stays null and the error is only logged.
            Settings.Variable.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        Settings.Variable.deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Settings.Variable.language = Locale.getDefault().getLanguage();
        Settings.Variable.terminal = Build.MODEL;

        // The list is built locally and assigned once, so Settings never holds a partly filled
        // list.
        List<WebServer> servers = new ArrayList<>();
        for (String url : getResources().getStringArray(R.array.web_servers)) {
            servers.add(new WebServer(url));
        }
        Settings.Variable.webServer = servers;

        AppLifecycle.getInstance().add(this);
    }
}
