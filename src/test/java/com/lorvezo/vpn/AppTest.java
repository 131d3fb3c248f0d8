package com.lorvezo.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvezo.vpn.service.AppLifecycle;
import com.lorvezo.vpn.stub.StubWebServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The app as Android starts it, with the stand-in web server and a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String ACCOUNT = "user@lorvezo.test";
    public Application app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubWebServer.start();
        // Reset clears whatever an earlier test left on the server.
        StubWebServer.reset();
        // Every test starts signed in; a test that needs no account sets it to null itself.
        Settings.Variable.account = ACCOUNT;
        // The lifecycle singleton outlives each test, so its count is zeroed here.
        AppLifecycle.getInstance().aliveCount = 0;
    }

    /**
     * Waits up to 10 s for the condition, running what is posted to the main looper meanwhile.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make up the 10 s limit; idling the main looper lets posted toasts
        // and callbacks run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
