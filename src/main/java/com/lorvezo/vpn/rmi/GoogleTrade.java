/*
 * Reports a Google Play purchase to the app's web servers and reads back a numeric result. The
 * list overload tries each server's URL in order, and the per-URL overload posts the app, account
 * and purchase fields as a form, decrypts the reply with DesBase64 and parses the XML with this
 * object as the SAX handler. startElement stores the result attribute of the root element in resp,
 * which each per-URL call first resets to -1 and getResult returns afterwards. Because resp and
 * elements are instance fields, each call on the same object overwrites what the previous call
 * left.
 */
package com.lorvezo.vpn.rmi;

import android.annotation.SuppressLint;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.entity.WebServer;
import com.lorvezo.vpn.utils.DateUtil;
import com.lorvezo.vpn.utils.DesBase64;
import com.lorvezo.vpn.utils.HttpClient;
import com.lorvezo.vpn.utils.StringUtil;
import com.lorvezo.vpn.utils.Tools;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GoogleTrade extends DefaultHandler {
    public SAXParserFactory factory = SAXParserFactory.newInstance();
    /**
     * Stack of open element names, pushed in startElement and popped in endElement, so it is empty
     * again after a complete parse.
     */
    public List<String> elements = null;

    /**
     * Result read from the root element; -1 means no result was obtained.
     */
    public long resp;

    public boolean doSubmit(String packageId, String channel, double amount, String currency, TransactionDetails details) {
        return doSubmit(Settings.Variable.webServer, packageId, channel, amount, currency, details);
    }

    public boolean doSubmit(List<WebServer> servers, String packageId, String channel, double amount, String currency, TransactionDetails details) {
        // With a null or empty list there is nothing to try, so false is returned and resp keeps
        // its old value.
        if (servers == null || servers.size() < 1)
            return false;

        for (WebServer server : servers) {
            if (doSubmit(server.getUrl(), packageId, channel, amount, currency, details)) {
                // A server counts only if its response parsed and also carried a result; e.g. a
                // reply whose root has no result attribute leaves resp at -1, so the next server
                // is tried.
                if (resp != -1)
                    return true;
            }
        }

        return false;
    }

    @SuppressLint("DefaultLocale")
    public boolean doSubmit(String origin, String packageId, String channel, double amount, String currency, TransactionDetails details) {
        // Reset first so that any early return or failure leaves -1 for getResult.
        resp = -1;

        String account = Settings.Variable.account;
        // No request is made when StringUtil.isEmpty reports the origin, package id or account as
        // empty.
        if (StringUtil.isEmpty(origin, packageId, account))
            return false;

        StringBuilder addr = new StringBuilder(origin);
        // A trailing slash is dropped so that the path is not joined with a double slash.
        if (origin.endsWith("/")) {
            addr.deleteCharAt(addr.length() - 1);
        }
        addr.append("/AOS/1.0/GoogleTrade");

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("domain", Tools.toString(Settings.Variable.appDomain));
        builder.add("version", Tools.toString(Settings.Variable.appVersion));
        builder.add("deviceId", Tools.toString(Settings.Variable.deviceId));
        builder.add("platform", Tools.toString(Settings.Constant.appPlatform));
        builder.add("terminal", Tools.toString(Settings.Variable.terminal));
        builder.add("language", Tools.toString(Settings.Variable.language));
        builder.add("account", Tools.toString(account));
        builder.add("packageId", Tools.toString(packageId));
        builder.add("channel", Tools.toString(channel));
        // Amount is sent with two decimals, e.g. 4.5 becomes "4.50".
        builder.add("amount", String.format("%.2f", amount));
        builder.add("currency", Tools.toString(currency));

        int iState = 0;
        PurchaseData purchaseData = details.purchaseInfo.purchaseData;
        PurchaseState state = purchaseData.purchaseState;
        // Purchase states map to 1 purchased, 2 canceled, 3 refunded and 4 subscription expired;
        // any other state is sent as 0.
        switch (state) {
            case PurchasedSuccessfully:
                iState = 1;
                break;

            case Canceled:
                iState = 2;
                break;

            case Refunded:
                iState = 3;
                break;

            case SubscriptionExpired:
                iState = 4;
                break;
        }
        String data = Tools.toString(details.purchaseInfo.responseData);
        String renew = purchaseData.autoRenewing ? "1" : "0";
        String packageName = Tools.toString(purchaseData.packageName);
        String payload = Tools.toString(purchaseData.developerPayload);
        String token = Tools.toString(purchaseData.purchaseToken);
        Date purchaseTime = purchaseData.purchaseTime;
        // A missing purchase time is sent as an empty string.
        String time = purchaseTime != null ? DateUtil.format(purchaseTime.getTime(), 2) : "";

        builder.add("signature", Tools.toString(details.purchaseInfo.signature));
        builder.add("orderId", Tools.toString(purchaseData.orderId));
        builder.add("productId", Tools.toString(purchaseData.productId));
        builder.add("packageName", packageName);
        builder.add("purchaseState", "" + iState);
        builder.add("developerPayload", payload);
        builder.add("purchaseTime", time);
        builder.add("autoRenewing", renew);
        builder.add("purchaseToken", token);
        builder.add("purchaseData", data);

        Response response = null;
        try {
            RequestBody body = builder.build();
            Request.Builder request = new Request.Builder();
            request.post(body);
            request.url(addr.toString());

            response = HttpClient.execute(request.build());
            // A non-success status falls through to the final return false, and the finally block
            // closes the response on every path.
            if (response.isSuccessful()) {
                //XML内容经过DES加密，这儿要先解密
                ResponseBody rb = response.body();
                //noinspection ConstantConditions
                String content = rb.string();

                String xml = DesBase64.decrypt(Settings.Variable.CRYPT_KEY, content);
                // An empty decrypted text is a failure even though the request itself succeeded.
                if (StringUtil.isEmpty(xml))
                    return false;

                // A fresh list is made for each parse so that names left from an earlier failed
                // parse do not remain.
                elements = new ArrayList<>();
                // Local names are read below; Android's parser gives them by default, the JVM's only when namespace aware
                factory.setNamespaceAware(true);
                // Do not resolve external entities in the server response
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(new InputSource(new StringReader(xml)), this);
                // true means only that the XML parsed; whether a result was found is given by
                // resp.
                return true;
            }

        } catch (Exception e) {
            // Any error in the request, decryption or parsing sets resp back to -1 and returns
            // false.
            resp = -1;
            return false;
        } finally {
            HttpClient.close(response);
        }
        return false;
    }

    public long getResult() {
        return resp;
    }

    @Override
    public void startElement(String uri, String name, String fullName, Attributes attrs) throws SAXException {
        // With namespace awareness on, name is the local name, so a prefixed root element still
        // matches.
        elements.add(name);

        // Only the root element is read, and tag and attribute names are compared ignoring case;
        // if several result attributes or root elements appear, the last value read wins.
        if (name.equalsIgnoreCase("root")) {
            for (int i = 0; i < attrs.getLength(); i++) {
                String key = attrs.getLocalName(i);
                String value = attrs.getValue(i);

                if (key.equalsIgnoreCase("result")) {
                    resp = Tools.toLong(value);
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String name, String fullName) throws SAXException {
        // Removes the name pushed by the matching startElement.
        elements.remove(elements.size() - 1);
    }
}
