/*
 * Holds process-wide static state: one fixed platform code sent with every web call, plus mutable
 * fields that Application.onCreate fills at start and that RemoteCall, Notification, VpnTraffic
 * and the billing code read later.
 */
package com.lorvezo.vpn;

import com.lorvezo.vpn.entity.WebServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * App-wide settings: constants, and values that core.Application fills at start.
 */
public class Settings {
    /**
     * Values fixed at build time; appPlatform goes into every RemoteCall form as the platform
     * field.
     */
    public static class Constant {
        //平台代码: Android
        public static final int appPlatform = 1;
    }

    public static class Variable {
        /**
         * An eight-thread scheduler shared by the notification refresh, the traffic polling and
         * the billing beats, so all of their periodic tasks run here.
         */
        public static ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(8);
        /**
         * Application.onCreate replaces this list as a whole, and RemoteCall tries its entries in
         * list order, so the first entry is preferred.
         */
        public static List<WebServer> webServer = new ArrayList<>();
        public static String account;
        public static String appDomain;
        public static String appVersion;
        public static String deviceId;
        public static String terminal;
        public static String language;
        //Web服务器回复的DES密钥
        public static String CRYPT_KEY = "Lv9zSvpn";
        //分应用代理
        public static String[] proxyApps;
        public static boolean enableAppProxy;
        public static boolean isBypassAppMode;
        public static boolean enableLocalDNS;
        public static boolean isOnForwardIpv6;
        public static long routeVersion;
    }
}
