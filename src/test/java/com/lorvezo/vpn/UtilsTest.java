/*
 * Spot-checks small helpers: which gateways PayGateway and StripeSource accept, the mapping from
 * currency code to symbol with its null and unknown cases, an MD5 hex digest, and HttpClient calls
 * to StubWebServer.
 */
package com.lorvezo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvezo.vpn.define.PayGateway;
import com.lorvezo.vpn.entity.StripeSource;
import com.lorvezo.vpn.utils.CurrencyUtil;
import com.lorvezo.vpn.utils.HttpClient;
import com.lorvezo.vpn.utils.Md5Util;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class UtilsTest extends AppTest {
    @Test
    public void supportedGateways() {
        assertTrue(PayGateway.isSupported("paddle"));
        // wechat is refused as a PayGateway but accepted as a StripeSource, so the two checks use
        // different lists.
        assertFalse(PayGateway.isSupported("wechat"));
        assertTrue(StripeSource.isSupported("wechat"));
        assertFalse(StripeSource.isSupported("paypal"));
    }

    @Test
    public void currencySymbolsAndMd5() {
        assertEquals("￥", CurrencyUtil.toSymbol("RMB"));
        assertEquals("", CurrencyUtil.toSymbol(null));
        // An unknown code maps to the generic currency sign ¤, and a null code maps to the empty
        // string.
        assertEquals("\u00a4", CurrencyUtil.toSymbol("XYZ"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encode("abc"));
    }

    @Test
    public void httpClientReachesTheWebServer() throws Exception {
        String url = Settings.Variable.webServer.get(0).getUrl();
        Request request = new Request.Builder().url(url + "/AOS/1.0/Upgrade").post(new FormBody.Builder().build()).build();
        Response response = HttpClient.execute(request);
        assertTrue(response.isSuccessful());
        // The first response is closed before the second request is sent, and the 404 shows that
        // an unknown path gives a response rather than an exception.
        HttpClient.close(response);
        assertEquals(404, HttpClient.execute(new Request.Builder().url(url + "/AOS/1.0/None").build()).code());
    }
}
