/*
 * Binds to the app's VPN service over AIDL and keeps one client callback registered with it across
 * connects and disconnects. attach stores a callback and then either registers it at once, when
 * the remote interface is already known, or starts a bind. VpnConnection then stores the binder,
 * links to its death, converts it to the VpnService interface, registers the callback and notifies
 * listeners on the shared thread pool. detach undoes each of these steps, and isRegistered stops
 * the same callback from being registered or unregistered twice.
 */
package com.lorvezo.vpn.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.aidl.VpnCallback;
import com.lorvezo.vpn.aidl.VpnService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BoundService implements IBinder.DeathRecipient {
    public Context context;

    /**
     * A CopyOnWriteArraySet lets listeners be added or removed while onServiceConnected iterates
     * them on a pool thread, and it ignores duplicate listeners.
     */
    public Set<Listener> listeners;
    public VpnService vpnService;

    public VpnCallback.Stub callback;
    public IBinder binder;
    /**
     * Set only after a register call to the service returned without a RemoteException.
     */
    public boolean isRegistered;
    public VpnConnection connection;

    public BoundService(Context context){
        this.context=context;
        this.listeners=new CopyOnWriteArraySet<>();
    }

    public void addListener(Listener listener){
        this.listeners.add(listener);
    }
    public void removeListener(Listener listener){
        this.listeners.remove(listener);
    }

    /**
     * Returns silently without a service, without a callback or when already registered; a
     * RemoteException leaves isRegistered false, so a later call tries again.
     */
    public void registerCallback(){
        if(this.vpnService == null)
            return;
        if(this.callback == null)
            return;
        if(this.isRegistered)
            return;
        try {
            this.vpnService.register(this.callback);
            this.isRegistered=true;
        }
        catch(RemoteException e){}
    }

    public void unregisterCallback(){
        if(this.vpnService == null)
            return;
        if(this.callback == null)
            return;
        if(!this.isRegistered)
            return;
        try {
            this.vpnService.unregister(this.callback);
        }
        catch(RemoteException e){}
        // Cleared even when the remote unregister failed, so the next registerCallback is not
        // skipped.
        this.isRegistered=false;
    }

    public void onServiceConnected(){
        //连接服务
        Settings.Variable.threadPool.submit(()->{
            for(Listener item:this.listeners){
                item.onBound(this.vpnService);
            }
        });
    }
    public void onServiceDisconnected(){

    }

    /**
     * The callback is stored before binding so registerCallback in onServiceConnected can find it;
     * a second attach while already bound unregisters the old callback and registers the new one.
     */
    public void attach(VpnCallback.Stub callback){
        this.unregisterCallback();
        this.callback=callback;
        if(this.vpnService != null){
            this.registerCallback();
        }
        else if(this.connection == null){
            // The connection check prevents a second bind while an earlier bindService is still
            // waiting for onServiceConnected.
            Intent bindIntent=new Intent(this.context, com.lorvezo.vpn.core.VpnService.class);
            bindIntent.setAction("com.lorvezo.vpn.SERVICE");
            this.connection=new VpnConnection();
            this.context.bindService(bindIntent, this.connection,Context.BIND_AUTO_CREATE);
        }
    }
    public void detach(){
        this.unregisterCallback();
        this.callback=null;

        if(this.connection != null){
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; it is caught so that the rest of the cleanup still runs.
                this.context.unbindService(this.connection);
            }
            catch(IllegalArgumentException e){

            }
            this.connection=null;
        }

        if(this.binder != null){
            this.binder.unlinkToDeath(this, 0);
            this.binder=null;
        }
        this.vpnService =null;
    }

    @Override
    public void binderDied(){
        //服务断开的同时, 回调方法
    }

    public class VpnConnection implements ServiceConnection {
        private VpnConnection() {}

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
            // The binder is kept so that detach can remove the death recipient later.
            binder=ibinder;
            try {
                ibinder.linkToDeath(BoundService.this,0);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }

            vpnService =VpnService.Stub.asInterface(ibinder);

            //注册回调
            registerCallback();

            //连接服务
            BoundService.this.onServiceConnected();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // This resets isRegistered before the interface is dropped. The connection object is
            // kept, so a later onServiceConnected on it registers the callback again.
            unregisterCallback();

            //服务断开
            BoundService.this.onServiceDisconnected();

            //清空binder
            vpnService = null;
            binder=null;
        }

    }

    public interface Listener {
        void onBound(VpnService vpnService);
    }
}
