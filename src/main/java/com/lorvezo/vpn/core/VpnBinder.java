/*
 * The binder handed to clients that bind the VPN service. Clients register callbacks, and the
 * service pushes status and traffic to them through broadcast. broadcast is synchronized because
 * RemoteCallbackList allows only one broadcast at a time, while status and traffic updates come
 * from different threads.
 */
package com.lorvezo.vpn.core;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lorvezo.vpn.service.NotifyService;
import com.lorvezo.vpn.utils.LogUtil;

/**
 * What bound clients reach: keeps their callbacks and tells them the status and the traffic.
 */
public class VpnBinder extends com.lorvezo.vpn.aidl.VpnService.Stub {
    public final VpnService service;
    /**
     * RemoteCallbackList drops callbacks whose client process has died, so dead clients need no
     * cleanup here.
     */
    public final RemoteCallbackList<com.lorvezo.vpn.aidl.VpnCallback> callbacks = new RemoteCallbackList<>();

    public VpnBinder(VpnService service) {
        this.service = service;
    }

    @Override
    public void register(com.lorvezo.vpn.aidl.VpnCallback callback) {
        callbacks.register(callback);
    }

    @Override
    public void unregister(com.lorvezo.vpn.aidl.VpnCallback callback) {
        callbacks.unregister(callback);
    }

    /**
     * Records the status, tells every client, and on 4 (disconnected) shows what the code means.
     */
    public void onStatusChanged(int status, int code) {
        // The status is stored before broadcasting, so VpnStatus.isActive already reflects the
        // change when clients react.
        VpnStatus.status = status;
        broadcast(callback -> callback.onStatusChanged(status, code));
        if (status == 4) {
            new NotifyService(service).show(status, code);
        }
    }

    public void onTrafficChanged(long uplink, long downlink) {
        broadcast(callback -> callback.onTrafficChanged(uplink, downlink));
    }

    public interface Call {
        void run(com.lorvezo.vpn.aidl.VpnCallback callback) throws RemoteException;
    }

    public synchronized void broadcast(Call call) {
        // beginBroadcast returns the count, so walking down from count-1 to 0 reaches every item;
        // a RemoteException from one client is logged and the other clients still get the call.
        for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
            try {
                call.run(callbacks.getBroadcastItem(i));
            } catch (RemoteException e) {
                LogUtil.e(e);
            }
        }
        // Must run once for each beginBroadcast, even if every call failed, or the next
        // beginBroadcast throws.
        callbacks.finishBroadcast();
    }
}
