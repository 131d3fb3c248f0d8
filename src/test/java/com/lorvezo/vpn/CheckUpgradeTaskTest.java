/*
 * Runs CheckUpgradeTask against offers set on StubWebServer and checks which DialogActivity
 * request it starts: an optional update, a forced update, or up to date. Each case goes through
 * check(), which blocks on the task's result and then drains the main looper so that the wait
 * dialog closes and the started intent can be read.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.activity.DialogActivity;
import com.lorvezo.vpn.activity.task.CheckUpgradeTask;
import com.lorvezo.vpn.entity.WebServer;
import com.lorvezo.vpn.stub.StubWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class CheckUpgradeTaskTest extends AppTest {
    static final String URL = "http://127.0.0.1:18980/savevpn.apk";

    Intent check() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckUpgradeTask task = new CheckUpgradeTask(activity);
        task.execute();
        assertTrue(task.waitDlg.isShowing());
        task.get(10, TimeUnit.SECONDS);
        // Work posted to the main thread runs only when the looper is idled, so the dialog is
        // still open and no intent is recorded until this line runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(task.waitDlg.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void optionalUpdateComparesPartByPartAndOkOpensDownload() throws Exception {
        // With 1.9 installed and 1.10 offered, the parts are compared as numbers and 10 > 9, so an
        // update is found; a plain string comparison would put 1.10 before 1.9.
        Settings.Variable.appVersion = "1.9";
        StubWebServer.offer("1.10", false, URL);
        Intent intent = check();
        assertEquals(app.getString(R.string.upgrade_content1), intent.getStringExtra("content"));
        // Style 3 goes with the optional offer and style 1 with the forced one.
        assertEquals(3, intent.getIntExtra("style", 0));

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // OK finishes with RESULT_OK and opens the offered URL as the data of the next started
        // activity.
        assertEquals(URL, shadowOf(dialog).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdate() throws Exception {
        StubWebServer.offer("2.0", true, URL);
        Intent intent = check();
        assertEquals(app.getString(R.string.upgrade_content2), intent.getStringExtra("content"));
        assertEquals(1, intent.getIntExtra("style", 0));
    }

    @Test
    public void upToDateOrUnreachable() throws Exception {
        StubWebServer.offer("1.0", true, URL);
        assertEquals(app.getString(R.string.upgrade_content3), check().getStringExtra("content"));
        // When the only web server is a local port with no listener, the check fails, and that
        // failure shows the same up-to-date content.
        Settings.Variable.webServer = Collections.singletonList(new WebServer("http://127.0.0.1:1"));
        assertEquals(app.getString(R.string.upgrade_content3), check().getStringExtra("content"));
    }
}
