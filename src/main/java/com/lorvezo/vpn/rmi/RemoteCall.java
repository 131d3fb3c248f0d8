/*
 * Posts one form to the web servers and parses the encrypted XML reply, with this object as the
 * SAX handler. submit tries each configured server in order and stops at the first whose reply
 * decrypts and holds a root element. root is the only state: submit clears it at the start, and
 * result and the subclasses read it, so one instance serves one call at a time. Subclasses
 * override startElement to read further elements and call super first so that root is set.
 */
package com.lorvezo.vpn.rmi;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.entity.WebServer;
import com.lorvezo.vpn.utils.DesBase64;
import com.lorvezo.vpn.utils.HttpClient;
import com.lorvezo.vpn.utils.StringUtil;
import com.lorvezo.vpn.utils.Tools;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A call to the web server in GoogleTrade's way: the common fields and the call's own are posted to
 * <web server>/AOS/1.0/<call> on each web server until one answers; the reply is DES/Base64 XML whose
 * root element's attributes are kept in {@link #root}.
 */
public class RemoteCall extends DefaultHandler {
    /**
     * Null until a reply with a root element has been parsed; callers treat null as no reply.
     */
    public Map<String, String> root;

    /**
     * @param fields the call's own fields, name then value
     */
    public boolean submit(String call, String... fields) {
        // Cleared before any attempt, so a failed call never exposes an earlier reply.
        root = null;
        for (WebServer server : Settings.Variable.webServer) {
            // A server that throws, answers with a non-success status or sends no root element
            // makes the loop move on, and the same fields are posted to the next server.
            if (submit(server.getUrl(), call, fields))
                return true;
        }
        // Also returns false when the server list is empty.
        return false;
    }

    public boolean submit(String origin, String call, String[] fields) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("domain", Tools.toString(Settings.Variable.appDomain));
        builder.add("version", Tools.toString(Settings.Variable.appVersion));
        builder.add("deviceId", Tools.toString(Settings.Variable.deviceId));
        builder.add("platform", Tools.toString(Settings.Constant.appPlatform));
        builder.add("terminal", Tools.toString(Settings.Variable.terminal));
        builder.add("language", Tools.toString(Settings.Variable.language));
        builder.add("account", Tools.toString(Settings.Variable.account));
        // fields must hold an even number of entries, each name followed by its value.
        for (int i = 0; i < fields.length; i += 2) {
            builder.add(fields[i], Tools.toString(fields[i + 1]));
        }

        // Only one trailing slash is removed; for example, origin x/ with call Upgrade gives
        // x/AOS/1.0/Upgrade.
        String url = origin.replaceAll("/$", "") + "/AOS/1.0/" + call;
        Response response = null;
        try {
            response = HttpClient.execute(new Request.Builder().url(url).post(builder.build()).build());
            if (!response.isSuccessful())
                return false;
            //noinspection ConstantConditions
            String xml = DesBase64.decrypt(Settings.Variable.CRYPT_KEY, response.body().string());
            // A reply that decrypts to nothing counts as a failure, so the next server is tried.
            if (StringUtil.isEmpty(xml))
                return false;

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With external entities turned off, the parser never fetches outside content named in
            // the reply.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Parsing calls startElement on this object, which is how root, and the subclasses'
            // own fields, get filled.
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
            // A well-formed reply without a root element still fails.
            return root != null;
        } catch (Exception e) {
            // Any exception, whether from the network, decryption or parsing, ends this server's
            // attempt with false.
            return false;
        } finally {
            // Runs on every path, including the early returns, so each response is closed.
            HttpClient.close(response);
        }
    }

    /**
     * The reply's result code, -1 when no reply was read.
     */
    public int result() {
        // For example, a root element with result="5" gives 5; the long from Tools.toLong is cast
        // down to int.
        return root == null ? -1 : (int) Tools.toLong(root.get("result"));
    }

    public static Map<String, String> map(Attributes attrs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < attrs.getLength(); i++) {
            // The keys are the attributes' qualified names.
            map.put(attrs.getQName(i), attrs.getValue(i));
        }
        return map;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes attrs) {
        // The match ignores case, so ROOT also matches, and a later root element replaces the map.
        if (qName.equalsIgnoreCase("root"))
            root = map(attrs);
    }
}
