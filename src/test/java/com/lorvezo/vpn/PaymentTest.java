/*
 * Drives the Stripe payment tasks against StubWebServer and the static PayTask and PaymentsClient
 * switches. A native Alipay status of 9000 finishes the activity with a success toast and a paid
 * billing state, and any other status toasts failure. URL gateways open a browser at the checkout
 * address, an unsupported source toasts an error, and Google Pay builds a request only when it is
 * ready and has a pubkey.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.lorvezo.savevpn.R;
import com.lorvezo.vpn.activity.payment.StripeAlipayTask;
import com.lorvezo.vpn.activity.payment.StripeGopayTask;
import com.lorvezo.vpn.activity.payment.StripeWxpayTask;
import com.lorvezo.vpn.entity.PackageItem;
import com.lorvezo.vpn.entity.PayChannel;
import com.lorvezo.vpn.service.BillingService;
import com.lorvezo.vpn.stub.StubWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class PaymentTest extends AppTest {
    Activity activity;
    PackageItem item = new PackageItem();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        item.id = "p1";
        item.price = 4.5;
        item.currency = "USD";
        BillingService.paid = false;
    }

    /**
     * The PayTask and PaymentsClient settings are static and outlive the test instance, so they
     * are put back to the unpaid, not-ready state that alipayNativeUnpaid and the not-ready case
     * rely on.
     */
    @After
    public void unpaid() {
        PayTask.setStatus("6001");
        PaymentsClient.setReadyToPay(false);
    }

    void awaitToast(int text) throws Exception {
        await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Consumes the next started intent, so each call checks a different launch.
     */
    String browsed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void alipayNativePaid() throws Exception {
        PayTask.setStatus("9000");
        // pay marks the account as paid on StubWebServer, so the billing query that follows can
        // set BillingService.paid.
        StubWebServer.pay(ACCOUNT);
        new StripeAlipayTask(activity, item).execute("alipay").get(10, TimeUnit.SECONDS);
        awaitToast(R.string.pay_succeed);
        // Finishing and the paid flag are both set asynchronously, so they are awaited rather than
        // asserted at once.
        await(() -> activity.isFinishing() && BillingService.paid);
    }

    @Test
    public void alipayNativeUnpaid() throws Exception {
        new StripeAlipayTask(activity, item).execute("alipay").get(10, TimeUnit.SECONDS);
        awaitToast(R.string.pay_failed);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alipayUrlOpensBrowser() throws Exception {
        new StripeAlipayTask(activity, item).execute("stripe").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The checkout URL is the web server base, then /checkout/stripe/, then the item id p1.
        assertEquals("http://127.0.0.1:18980/checkout/stripe/p1", browsed());
    }

    @Test
    public void wechatUrlOpensBrowserAndRefusedSourceFails() throws Exception {
        new StripeWxpayTask(activity, item).execute("wechat").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18980/checkout/wechat/p1", browsed());

        // paypal is not a supported Stripe source (UtilsTest checks the same), so the task toasts
        // pay_error.
        new StripeWxpayTask(activity, item).execute("paypal").get(10, TimeUnit.SECONDS);
        awaitToast(R.string.pay_error);
    }

    @Test
    public void googlePayRequestWhenReady() throws Exception {
        PayChannel channel = new PayChannel();
        channel.config = "{\"pubkey\":\"pk_test_1\"}";
        PaymentsClient.setReadyToPay(true);
        StripeGopayTask task = new StripeGopayTask(activity, item);
        // Readiness and the pubkey in channel.config are both in place, so the loaded request
        // carries the key under stripe:publishableKey and the price 4.5 as 4.50.
        task.request(channel, 7);
        PaymentDataRequest request = task.paymentsClient.loaded;
        assertEquals("pk_test_1", request.tokenizationParameters.parameters.get("stripe:publishableKey"));
        assertEquals("4.50", request.transactionInfo.totalPrice);
        assertEquals("USD", request.transactionInfo.currencyCode);
    }

    @Test
    public void googlePayFailsWhenNotReadyOrWithoutPubkey() throws Exception {
        PayChannel channel = new PayChannel();
        channel.config = "{\"pubkey\":\"pk_test_1\"}";
        StripeGopayTask task = new StripeGopayTask(activity, item);
        task.request(channel, 7);
        assertNull(task.paymentsClient.loaded);
        awaitToast(R.string.pay_failed);

        // The reset keeps the second await from passing on the first failure's toast.
        ShadowToast.reset();
        PaymentsClient.setReadyToPay(true);
        // An empty config has no pubkey, so nothing is loaded even when Google Pay is ready.
        channel.config = "{}";
        task.request(channel, 7);
        assertNull(task.paymentsClient.loaded);
        awaitToast(R.string.pay_failed);
    }
}
