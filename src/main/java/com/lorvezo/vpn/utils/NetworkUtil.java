package com.lorvezo.vpn.utils;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkUtil {
    /**
     * True when a local bind of the port succeeds.
     */
    public static boolean isAvailablePort(int port) {
        // Port 0 binds any free port and gives true; a port outside 0 to 65535 throws and gives
        // false. The socket closes before returning.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * TCP connect time in ms; -1 on failure.
     */
    public static long pingPort(String host, int port, int timeout) {
        long start = System.nanoTime();
        // A timeout of 0 waits without limit; a host that cannot be resolved fails the connect and
        // gives -1.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return millisSince(start);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Milliseconds since a System.nanoTime() reading, rounded up so a reachable host never gives 0.
     */
    public static long millisSince(long start) {
        // For example, 1 ns counts as 1 ms and 1,000,001 ns as 2 ms.
        return (System.nanoTime() - start + 999999) / 1000000;
    }
}
