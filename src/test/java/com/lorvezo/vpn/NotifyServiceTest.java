/*
 * Checks how NotifyService reports a status and error code: a toast while an activity is alive,
 * notification id 2 on a low-importance channel named after the app when none is alive, and
 * nothing when the code is 0.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.activity.LaunchActivity;
import com.lorvezo.vpn.service.AuthenService;
import com.lorvezo.vpn.service.NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotifyServiceTest extends AppTest {
    @Test
    public void toastWhileAnActivityIsVisible() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Code 6 maps to the arrearage text, the same code that VpnServiceTest's unpaid case ends
        // with.
        new NotifyService(app).show(4, 6);
        // The toast goes through the main looper, so await keeps idling it until the text appears.
        await(() -> app.getString(R.string.account_arrearage).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationWhenNoneIs() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotifyService(app).show(4, 1);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(app.getString(R.string.unconnected), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.auth_failed), notification.extras.getString(Notification.EXTRA_TEXT));
        // Code 1 is reported as an auth failure, and it also clears the signed-in account.
        assertFalse(AuthenService.isLogined());
        // The channel id is the package name.
        NotificationChannel channel = manager.getNotificationChannel(app.getPackageName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(app.getString(R.string.app_name), channel.getName());
    }

    @Test
    public void noNoticeWithoutError() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotifyService(app).show(4, 0);
        assertNull(shadowOf(manager).getNotification(2));
    }
}
