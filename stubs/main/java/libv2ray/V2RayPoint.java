/*
 * Stand-in for the VPN core's V2RayPoint (libv2ray is not served; it is a whole proxy engine). It
 * proxies nothing: runLoop listens on <package path>/sock_path for the TUN descriptor, calls the
 * callback's setup with the config's TUN parameters ("tun"), and takes one byte from whoever
 * connects. The traffic counters count what a test's own call says went through.
 */
package libv2ray;

import org.json.JSONObject;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLong;

public class V2RayPoint {
    private final V2RayCallback callback;
    private final AtomicLong uplink = new AtomicLong();
    private final AtomicLong downlink = new AtomicLong();
    private volatile boolean running;
    private volatile boolean tunTaken;
    private ServerSocketChannel server;
    private String packageName;
    private String config;

    V2RayPoint(V2RayCallback callback) {
        this.callback = callback;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setConfigureFileContent(String config) {
        this.config = config;
    }

    /**
     * This and the next two setters are ignored, unlike the real core.
     */
    public void setEnableLocalDNS(boolean enable) {
    }

    public void setForwardIpv6(boolean forward) {
    }

    public void setDomainName(String domainName) {
    }

    public boolean getIsRunning() {
        return running;
    }

    public boolean isTunTaken() {
        return tunTaken;
    }

    public void runLoop() throws Exception {
        String tun = new JSONObject(config).getString("tun");
        File path = new File(packageName, "sock_path");
        path.delete();
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path.getPath()));
        running = true;
        ServerSocketChannel listening = server;
        new Thread(() -> {
            try (SocketChannel channel = listening.accept()) {
                tunTaken = channel.read(ByteBuffer.allocate(1)) == 1;
            } catch (Exception ignore) {
            }
        }).start();
        callback.setup(tun);
    }

    public void stopLoop() throws Exception {
        running = false;
        server.close();
        new File(packageName, "sock_path").delete();
    }

    public void count(long up, long down) {
        uplink.addAndGet(up);
        downlink.addAndGet(down);
    }

    public long queryUplink() {
        return uplink.getAndSet(0);
    }

    public long queryDownlink() {
        return downlink.getAndSet(0);
    }
}
