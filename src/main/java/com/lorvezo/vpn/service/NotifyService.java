/*
 * Shows a message either as a toast, while AppLifecycle counts at least one started activity, or
 * otherwise as a system notification that opens LaunchActivity and clears itself when tapped. The
 * error overload turns a connection state and an error code into a title and a string-resource
 * description. It shows nothing when the code yields no description. The notification channel uses
 * the package name as its id and is created before each notification on Android O and later.
 */
package com.lorvezo.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.utils.StringUtil;
import com.lorvezo.vpn.utils.ToastUtil;

/**
 * 通知服务
 */
public class NotifyService {
    public Context context;
    public Resources res;
    public String channelId;
    public NotificationCompat.Builder builder;
    public NotificationManager manager;

    public NotifyService(Context context){
        this.context=context;
        this.res=context.getResources();
        // The package name is the single channel id that createChannel registers and that every
        // builder uses.
        channelId = context.getPackageName();
        manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("SameParameterValue")
    public final void createChannel(String name, boolean noSound){
        // Channels exist only from Android O; below that the builder's channel id has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // noSound chooses IMPORTANCE_LOW, which shows without a sound; show always passes true.
        int importance = noSound ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
        manager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
    }

    public void show(String title,String message){
        // On the toast path the title is dropped and only the message is shown.
        if(AppLifecycle.getInstance().getAliveCount() > 0){
            ToastUtil.show(context, message);
            return;
        }

        Intent intent = new Intent(context, LaunchActivity.class);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.builder = new NotificationCompat.Builder(context, channelId);
        if(StringUtil.notEmpty(title)) {
            builder.setContentTitle(title);
        }
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        // Creating the channel on every call is allowed, because a channel that already exists
        // with this id is kept rather than duplicated.
        createChannel(res.getString(R.string.app_name),true);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 2 makes each new notification replace the previous one instead of stacking.
        manager.notify(2, notification);
    }


    /**
     * 显示连接失败的错误信息
     */
    public void show(int state, int errCode){
        //状态的附加显示文本
        String title=null;
        // Only state 4 gets a title; every other state shows the description alone.
        if(state== 4){
            title=this.res.getString(R.string.unconnected);
        }

        //错误代码说明
        String desc=null;
        // Code 0 leaves desc null, so nothing is shown; any unlisted code falls back to the
        // generic unconnected text.
        switch (errCode){
            case 0:
                // no error, nothing to show
                break;

            case 6:
                desc=res.getString(R.string.account_arrearage);
                break;

            case 7:
                desc=res.getString(R.string.account_locked);
                break;

            case 1023:
                desc=res.getString(R.string.billing_failed);
                break;

            case 8:
                desc=res.getString(R.string.session_occupied);
                break;

            case 3:
                desc=res.getString(R.string.account_unactive);
                break;

            case 1:
                // Code 1 also logs the user out before the message is shown.
                AuthenService.logout();
                desc=res.getString(R.string.auth_failed);
                break;

            case 1020:
                desc=res.getString(R.string.net_connect_failed);
                break;

			case 25:
				desc=res.getString(R.string.billing_changed);
				break;

			case 36:
				desc="Session not found.";
				break;

            case 9:
                desc=res.getString(R.string.server_naintain);
                break;

            default:
                desc=res.getString(R.string.unconnected);
                break;
        }

        if(StringUtil.notEmpty(desc)){
            show(title,desc);
        }
    }


}
