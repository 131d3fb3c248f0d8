/*
 * Runs the Android VPN service that drives a V2Ray core. onStartCommand hands the node from the
 * intent to startService, which works on a pool thread: it stops any running session, asks
 * VpnConnect for a session and config, checks them and starts the core with runLoop. setup builds
 * the tun interface from a space-separated option string and sends its file descriptor to the
 * listener at sock_path in the package directory. The fields node, session, v2rayPoint and
 * vpnInterface carry state between these steps, and every status change reaches clients through
 * vpnBinder. stopService, shutdown, onRevoke and onLowMemory all end in stopV2Ray.
 */
package com.lorvezo.vpn.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.define.APICode;
import com.lorvezo.vpn.entity.IntegerResult;
import com.lorvezo.vpn.rmi.resp.MakeV2RayResp;
import com.lorvezo.vpn.utils.AppUtil;
import com.lorvezo.vpn.utils.DateUtil;
import com.lorvezo.vpn.utils.LogUtil;
import com.lorvezo.vpn.utils.NetworkUtil;
import com.lorvezo.vpn.utils.StringUtil;

import go.Seq;

import java.io.File;
import java.io.FileDescriptor;

import libv2ray.Libv2ray;
import libv2ray.V2RayPoint;

import org.json.JSONObject;

public class VpnService extends android.net.VpnService {
    /**
     * Set by startService and cleared by stopV2Ray; setup reads node.name, so it relies on a node
     * being set first.
     */
    public NodeBase node = null;
    public ParcelFileDescriptor vpnInterface;
    public VpnCallback vpnCallback;
    public VpnAction vpnAction;
    public VpnBilling vpnBilling;
    public VpnTraffic vpnTraffic;
    public VpnBinder vpnBinder;
    public NetMonitor netMonitor;

    /**
     * Both ports are passed to VpnConnect.parseV2Ray, and socksPort must be free on the device or
     * startService stops with 1011.
     */
    public int httpPort = 0;
    public int socksPort = 10808;

    /**
     * Session taken from the makeV2Ray reply; setup passes it to vpnBilling.start.
     */
    public String session;

    public Notification notification;
    public V2RayPoint v2rayPoint;
    public IntegerResult<MakeV2RayResp> v2rayResp;
    public IntegerResult<JSONObject> v2rayJson;

    public NodeBase getNode() {
        return node;
    }

    public IBinder onBind(Intent intent) {
        return vpnBinder;
    }

    public void onCreate() {
        super.onCreate();
        vpnAction = new VpnAction(this);
        vpnBinder = new VpnBinder(this);
        vpnBilling = new VpnBilling(this);
        netMonitor = new NetMonitor(this);
        // vpnCallback must exist before the V2RayPoint because newV2RayPoint takes it, and
        // vpnTraffic and notification need the point and the traffic monitor, so these lines must
        // keep this order.
        vpnCallback = new VpnCallback(this);
        v2rayPoint = Libv2ray.newV2RayPoint(vpnCallback);
        vpnTraffic = new VpnTraffic(v2rayPoint, vpnBinder);
        notification = new Notification(this, vpnTraffic);

        // permitAll turns off StrictMode's checks for this thread, so disk or network calls made
        // on the main thread are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        v2rayPoint.setPackageName(AppUtil.getPackagePath(getApplication()));
        Seq.setContext(getApplicationContext());
    }

    public void onRevoke() {
        // The system calls onRevoke when the VPN permission is taken away; the forced stop also
        // ends the service with stopSelf.
        stopV2Ray(0, true);
    }

    public void onLowMemory() {
        stopV2Ray(0, true);
        super.onLowMemory();
    }

    public void onDestroy() {
        super.onDestroy();
        notification.destroy();
    }

    public void setup(String prefs) {
        // A non-null intent means the user has not yet approved this app as a VPN, so no interface
        // is built and the connection stops with 1022.
        Intent prepare = prepare(this);
        if (prepare != null) {
            stopService(1022);
            return;
        }

        Builder builder = new Builder();
        String[] parameters = prefs.split(" ");
        for (String parameter : parameters) {
            String[] fields = parameter.split(",");
            try {
                // Unknown leading letters are ignored, but an empty token (from two spaces in a
                // row) or a missing or non-numeric field throws, which is caught and stops the
                // connection with 1019.
                switch (fields[0].charAt(0)) {
                    case 'm': {
                        builder.setMtu(Short.parseShort(fields[1]));
                        break;
                    }

                    case 'a': {
                        builder.addAddress(fields[1], Integer.parseInt(fields[2]));
                        break;
                    }

                    case 'r': {
                        builder.addRoute(fields[1], Integer.parseInt(fields[2]));
                        break;
                    }

                    case 'd': {
                        builder.addDnsServer(fields[1]);
                        break;
                    }

                    case 's': {
                        builder.addSearchDomain(fields[1]);
                        break;
                    }
                }
            } catch (Exception e) {
                stopService(1019);
                return;
            }
        }
        // The session label is the node name, and two fixed DNS servers are added after any parsed
        // from the option string.
        builder.setSession(node.name);
        builder.addDnsServer("1.1.1.1");
        builder.addDnsServer("8.8.8.8");

        // Per-app proxy: either exclude the listed apps or route only them through the VPN
        String[] proxyApps = Settings.Variable.proxyApps;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Settings.Variable.enableAppProxy && StringUtil.notEmpty(proxyApps)) {
                for (String packageName : proxyApps) {
                    try {
                        // In bypass mode the listed apps skip the VPN; otherwise only they use it.
                        // A package that is not installed is logged and skipped, and the other
                        // packages are still added.
                        if (Settings.Variable.isBypassAppMode)
                            builder.addDisallowedApplication(packageName);
                        else
                            builder.addAllowedApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }

        try {
            // Any previous interface is closed before a new one is established; on the first call
            // vpnInterface is null and the resulting exception is ignored.
            vpnInterface.close();
        } catch (Exception ignore) {
        }

        netMonitor.register();
        // establish must come before sendFileDescriptor, which reads the descriptor from
        // vpnInterface.
        vpnInterface = builder.establish();
        sendFileDescriptor();

        // A core that is not running at this point counts as a failed connect, so billing, traffic
        // monitoring and the notification start only for a live core.
        if (v2rayPoint.getIsRunning()) {
            vpnBilling.start(session); //启动vpn计费（即使连接）
            vpnTraffic.startMonitor(); //启动流量监控
            notification.create(node.name); //创建通知
            setStatus(2); //vpn处于已连接状态
        } else {
            stopService(APICode.UnkownError);
        }
    }

    public void sendFileDescriptor() {
        // The descriptor is sent on a pool thread so that setup returns without waiting for the
        // listener on sock_path.
        FileDescriptor fd = vpnInterface.getFileDescriptor();
        final File path = new File(AppUtil.getPackagePath(getApplicationContext()), "sock_path");
        final String cPath = path.getAbsolutePath();
        final LocalSocketAddress.Namespace namespace = LocalSocketAddress.Namespace.FILESYSTEM;

        Settings.Variable.threadPool.submit(() -> {
            int tries = 0;
            while (true) {
                try {
                    // Backoff doubles from 50 ms: tries 0 to 6 sleep 50, 100, 200, 400, 800, 1600
                    // and 3200 ms, about 6.35 s in all before giving up.
                    Thread.sleep(50L << tries);
                    Log.d(getPackageName(), "sendFd tries: " + tries);
                    try (LocalSocket localSocket = new LocalSocket()) {
                        localSocket.connect(new LocalSocketAddress(cPath, namespace));

                        // The descriptor is attached to the next write, so the single byte written
                        // (42) is what carries it to the listener.
                        localSocket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                        localSocket.getOutputStream().write(42);
                    }
                    break;
                } catch (Exception e) {
                    Log.d(getPackageName(), e.toString());
                    // The seventh failed attempt (tries already 6) stops the connection with 1003
                    // instead of retrying.
                    if (tries > 5) {
                        stopService(1003);
                        break;
                    }
                    tries += 1;
                }
            }
        });
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        NodeBase node = intent.getParcelableExtra("node");
        String ip = intent.getStringExtra("bridgeIp");

        // An intent without a node shuts the service down with 15, but only if no connection is
        // active.
        if (node == null) {
            if (!VpnStatus.isActive()) {
                shutdown(15);
            }
            return START_NOT_STICKY;
        }

        startService(node, ip);
        // START_REDELIVER_INTENT makes the system resend this intent, with its node, if it
        // restarts the service after killing it.
        return START_REDELIVER_INTENT;
    }

    //断开连接（活动状态下先调用VpnConnect.disconnect）
    public void stopService(int code) {
        // Status 3 is reported before teardown, and stopV2Ray then reports status 4 with the same
        // code.
        setStatus(3, code);

        if (VpnStatus.isActive())
            VpnConnect.disconnect();
        stopV2Ray(code, true);
    }

    public final void startService(NodeBase node, String ip) {
        // The whole connect sequence runs on the pool thread because it makes network calls and
        // may sleep for several seconds.
        Settings.Variable.threadPool.submit(() -> {
            if (VpnStatus.isActive()) {
                // Not forced, so stopSelf is skipped and the service stays alive for the new
                // connection.
                stopV2Ray(0, false);

                int count = 0;
                // Waits at most five one-second polls for the old core to stop; if it still runs,
                // the connect is abandoned with 1005.
                while (count < 5 && v2rayPoint.getIsRunning()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignore) {
                    }
                    count++;
                }
            }
            if (v2rayPoint.getIsRunning()) {
                shutdown(1005);
                return;
            }

            this.node = node;
            vpnAction.register(); //注册广播
            setStatus(1); //vpn处于连接中状态

            // Each check below ends the attempt through stopService with its own code, so later
            // steps only see a valid reply, a session and a usable config.
            v2rayResp = VpnConnect.makeV2Ray(node, ip);
            if (v2rayResp.code != 0) {
                stopService(v2rayResp.code);
                return;
            }

            MakeV2RayResp bean = v2rayResp.result;
            if (bean == null) {
                stopService(1013);
                return;
            }

            this.session = bean.session;
            if (StringUtil.isEmpty(session)) {
                stopService(36);
                return;
            }

            //检查时间误差(前后1分钟以内）
            long sec = DateUtil.SecDiff(bean.serverTime);
            // DateUtil.SecDiff measures the clock gap to the server; e.g. a gap of 75 or -61
            // seconds fails with 1001, while 60 passes.
            if (sec < -60 || sec > 60) {
                stopService(1001);
                return;
            }

            //检查本地socks端口是否占用
            if (!NetworkUtil.isAvailablePort(socksPort)) {
                stopService(1011);
                return;
            }

            //解析成v2ray的json配置
            v2rayJson = VpnConnect.parseV2Ray(bean, httpPort, socksPort);
            if (v2rayJson.code != 0) {
                stopService(v2rayJson.code);
                return;
            }

            try {
                // The JSON is checked with testConfig before it is given to the core, and a
                // rejected config stops with 1016.
                Libv2ray.testConfig(v2rayJson.result.toString());
            } catch (Exception e) {
                stopService(1016);
                return;
            }

            v2rayPoint.setConfigureFileContent(v2rayJson.result.toString());
            v2rayPoint.setEnableLocalDNS(Settings.Variable.enableLocalDNS);
            v2rayPoint.setForwardIpv6(Settings.Variable.isOnForwardIpv6);
            v2rayPoint.setDomainName(VpnConnect.getRemote(v2rayResp.result));

            //启动v2ray核心
            try {
                // runLoop starts the core with the settings above; if it throws, the error is
                // logged and the connection stops with 1003.
                v2rayPoint.runLoop();
            } catch (Exception e) {
                LogUtil.e(e);
                stopService(1003);
            }
        });
    }

    public void setStatus(int status) {
        setStatus(status, 0);
    }

    public void setStatus(int status, int code) {
        // Every status change, with its code (0 by default), goes to clients through vpnBinder.
        vpnBinder.onStatusChanged(status, code);
    }

    //强制断开（不通过界面手动断开，不通信到Web服务器）
    public void shutdown(int code) {
        // Unlike stopService, this reports no status 3 and never calls VpnConnect.disconnect.
        stopV2Ray(code, true);
    }

    public final void stopV2Ray(int code, boolean isForced) {
        // Helpers are torn down first, then the core is stopped, then the interface is closed;
        // each step runs even if earlier ones had nothing to stop.
        vpnAction.unregister();
        netMonitor.unregister();
        vpnBilling.stop();
        notification.destroy();
        vpnTraffic.stopMonitor();

        if (v2rayPoint.getIsRunning()) {
            try {
                // stopLoop runs only while the core reports running, and any error from it is
                // logged and not thrown.
                v2rayPoint.stopLoop();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        try {
            // Closing a null or already-closed interface only logs the exception.
            vpnInterface.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (isForced) {
            // Only forced stops end the service; startService passes false so it can reconnect at
            // once.
            stopSelf();
        }

        // Clearing the node comes before the final status 4, so a client reacting to that status
        // finds getNode returning null.
        this.node = null;
        setStatus(4, code);
    }
}
