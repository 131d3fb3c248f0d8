/*
 * Stand-in for the VPN provider's web server (its backend can't be had here). It answers each call
 * that the app posts to <web server>/AOS/1.0/<Call> from the request and a little state: the node
 * list in nodes.xml (every node on this machine), the sessions it made, and the paid accounts that
 * only a test's own call adds. Unpaid accounts get 6 for sessions and beats. GoogleTrade purchases
 * are recorded but not verified (there is no Play backend). Replies are DES/Base64 XML.
 */
package com.lorvezo.vpn.stub;

import com.lorvezo.vpn.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StubWebServer {
    public static final String PREFIX = "/AOS/1.0/";
    public static final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** session to account */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** session to the beats billed */
    public static final Map<String, Integer> beats = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> trades = new CopyOnWriteArrayList<>();
    public static volatile String version;
    public static volatile boolean force;
    public static volatile String url;
    private static HttpServer server;
    private static String base;
    private static String nodes;

    /**
     * Listens where the app's first web server setting points (this machine).
     */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        URI uri = URI.create(Settings.Variable.webServer.get(0).getUrl());
        base = "http://" + uri.getHost() + ":" + uri.getPort();
        try (InputStream in = StubWebServer.class.getResourceAsStream("/nodes.xml")) {
            nodes = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(PREFIX, StubWebServer::handle);
        server.start();
    }

    public static void reset() {
        paid.clear();
        sessions.clear();
        beats.clear();
        trades.clear();
        offer(null, false, null);
    }

    public static void pay(String account) {
        paid.add(account);
    }

    public static void offer(String newVersion, boolean forced, String downloadUrl) {
        version = newVersion;
        force = forced;
        url = downloadUrl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String xml = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), form);
        byte[] body = xml == null ? new byte[0] : encrypt(xml);
        exchange.sendResponseHeaders(xml == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String call, Map<String, String> form) {
        String account = form.get("account");
        String session = form.get("session");
        switch (call) {
            case "GoogleTrade":
                trades.add(form);
                return root(0);
            case "Upgrade":
                return root(0, "version", version != null ? version : form.get("version"),
                        "force", force ? "1" : "0", "url", url);
            case "ServerList":
                return "<root result=\"0\" routeVer=\"3\">" + nodes + "</root>";
            case "QueryBilling":
                return root(0, "paid", paid.contains(account) ? "1" : "0");
            case "StripeSource":
                String source = form.get("source");
                if ("alipay".equals(source))
                    return root(0, "native", "1", "data", base64("order=" + form.get("packageId") + "&account=" + account));
                if ("wechat".equals(source) || "stripe".equals(source))
                    return root(0, "native", "0", "url", base64(base + "/checkout/" + source + "/" + form.get("packageId")));
                return root(2);
            case "MakeV2Ray":
                if (!paid.contains(account))
                    return root(6);
                Matcher node = Pattern.compile("name=\"" + Pattern.quote(form.get("node"))
                        + "\"[^>]* ip=\"([^\"]*)\" pingPort=\"(\\d+)\"").matcher(nodes);
                if (!node.find())
                    return root(9);
                String id = UUID.randomUUID().toString();
                sessions.put(id, account);
                return root(0, "session", id, "serverTime", "" + System.currentTimeMillis(),
                        "address", node.group(1), "port", node.group(2), "userId", UUID.randomUUID().toString());
            case "Billing":
                String owner = session == null ? null : sessions.get(session);
                if (owner == null)
                    return root(36);
                if (!paid.contains(owner))
                    return root(6);
                beats.merge(session, 1, Integer::sum);
                return root(0);
            case "Disconnect":
                return root(session != null && sessions.remove(session) != null ? 0 : 36);
            default:
                return null;
        }
    }

    private static String root(int result, String... attrs) {
        StringBuilder xml = new StringBuilder("<root result=\"" + result + "\"");
        for (int i = 0; i < attrs.length; i += 2) {
            if (attrs[i + 1] != null)
                xml.append(' ').append(attrs[i]).append("=\"").append(attrs[i + 1].replace("&", "&amp;")
                        .replace("\"", "&quot;").replace("<", "&lt;")).append('"');
        }
        return xml.append("/>").toString();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] encrypt(String xml) throws IOException {
        try {
            DESKeySpec spec = new DESKeySpec(Settings.Variable.CRYPT_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return Base64.getEncoder().encode(cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
