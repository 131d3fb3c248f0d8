/*
 * Counts the app's activities that are currently started: the counter goes up on each start
 * callback and down on each stop, once add has registered the shared instance with the
 * application. NotifyService reads the count through getInstance to choose a toast while an
 * activity is visible and a system notification otherwise.
 */
package com.lorvezo.vpn.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    public static AppLifecycle instance;
    public static synchronized AppLifecycle getInstance() {
        if(instance == null) {
            instance = new AppLifecycle();
        }
        return instance;
    }

    public AppLifecycle(){
        aliveCount=0;
    }

    public int aliveCount;
    public int getAliveCount(){ return aliveCount; }

    /**
     * Nothing is registered unless the context resolves to the app's own Application subclass; in
     * that case the count stays at zero.
     */
    public void add(Context context){
        Application app=this.getApplication(context);
        if(app == null) return;
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The context itself is checked before its application context, so an Application, an Activity
     * or a Service all resolve to the same object.
     */
    public final com.lorvezo.vpn.core.Application getApplication(Context context){
        if(context == null)
            return null;
        if(context instanceof com.lorvezo.vpn.core.Application)
            return (com.lorvezo.vpn.core.Application)context;
        Context app=context.getApplicationContext();
        if (app instanceof com.lorvezo.vpn.core.Application)
            return (com.lorvezo.vpn.core.Application)app;
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting from start to stop keeps the value above zero while the app switches between
        // its own activities, because the next activity starts before the previous one stops.
        aliveCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) {
        aliveCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
