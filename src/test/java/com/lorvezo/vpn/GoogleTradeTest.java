/*
 * Submits a Google Play purchase through GoogleTrade and reads back the form that StubWebServer
 * recorded. It also checks that nothing is sent when no account is signed in.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorvezo.vpn.rmi.GoogleTrade;
import com.lorvezo.vpn.stub.StubWebServer;

import org.junit.Test;

import java.util.Map;

public class GoogleTradeTest extends AppTest {
    static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.lorvezo.savevpn\","
            + "\"productId\":\"month\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"tok\",\"autoRenewing\":true}";

    @Test
    public void reportsPurchaseToWebServer() {
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(PURCHASE, "sig"));
        GoogleTrade trade = new GoogleTrade();
        assertTrue(trade.doSubmit("p1", "gooiap", 4.5, "USD", details));
        assertEquals(0, trade.getResult());

        // trades holds each submitted form, and index 0 is the only submission this test makes.
        Map<String, String> form = StubWebServer.trades.get(0);
        assertEquals(ACCOUNT, form.get("account"));
        assertEquals("GPA.1", form.get("orderId"));
        // The JSON holds purchaseState 0 and autoRenewing true, and both reach the form as 1.
        assertEquals("1", form.get("purchaseState"));
        assertEquals("1", form.get("autoRenewing"));
        // The price 4.5 goes out with two decimals as 4.50.
        assertEquals("4.50", form.get("amount"));
    }

    @Test
    public void refusesWithoutAccount() {
        Settings.Variable.account = null;
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(PURCHASE, "sig"));
        // With the account cleared, doSubmit returns false and posts nothing to the web server.
        assertFalse(new GoogleTrade().doSubmit("p1", "gooiap", 4.5, "USD", details));
        assertTrue(StubWebServer.trades.isEmpty());
    }
}
