/*
 * Owns the foreground notification of the running VPN service. create starts foreground and
 * schedules a rebuild each second on the shared pool, which re-posts the notification with fresh
 * VpnTraffic totals; destroy cancels that task and leaves foreground. Both methods are
 * synchronized, and create calls destroy first, so at most one refresh task runs. The disconnect
 * button sends VpnAction.ACTION, which VpnAction turns into stopService(0).
 */
package com.lorvezo.vpn.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.service.NotifyService;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The connected VPN's notification: the node and the traffic totals, refreshed each second; a tap
 * opens the app and its button disconnects.
 */
public class Notification {
    /**
     * startForeground and every refresh use the same id, so each notify replaces the same entry.
     */
    public static final int ID = 1;

    public final VpnService service;
    public final VpnTraffic traffic;
    public String nodeName;
    /**
     * Null while no notification is shown; destroy uses it as the shown flag.
     */
    public ScheduledFuture<?> refresh;

    public Notification(VpnService service, VpnTraffic traffic) {
        this.service = service;
        this.traffic = traffic;
    }

    public synchronized void create(String nodeName) {
        destroy();
        this.nodeName = nodeName;
        // The builder posts on the channel whose id is the package name, so that channel must
        // exist before startForeground.
        new NotifyService(service).createChannel(service.getString(R.string.app_name), true);
        service.startForeground(ID, build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first refresh comes after one second, because startForeground has already posted the
        // current state.
        refresh = Settings.Variable.threadPool.scheduleAtFixedRate(() -> manager.notify(ID, build()), 1, 1, TimeUnit.SECONDS);
    }

    public android.app.Notification build() {
        PendingIntent open = PendingIntent.getActivity(service, 0,
                new Intent(service, LaunchActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stop = PendingIntent.getBroadcast(service, 0,
                new Intent(VpnAction.ACTION).setPackage(service.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        // formatShortFileSize gives short units; for example, an uplink of 1536 bytes shows as
        // about 1.5 kB.
        String text = "↑ " + Formatter.formatShortFileSize(service, traffic.uplink)
                + "  ↓ " + Formatter.formatShortFileSize(service, traffic.downlink);
        return new NotificationCompat.Builder(service, service.getPackageName())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(nodeName)
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(true)
                .addAction(0, service.getString(R.string.disconnect), stop)
                .build();
    }

    public synchronized void destroy() {
        if (refresh == null)
            return;
        // cancel(false) does not interrupt a rebuild that is already running.
        refresh.cancel(false);
        refresh = null;
        service.stopForeground(true);
    }
}
