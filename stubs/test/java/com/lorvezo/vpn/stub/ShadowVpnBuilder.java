/*
 * Stand-in for the VPN device under Robolectric: VpnService.Builder parses addresses with
 * InetAddress.parseNumericAddress (missing on the JVM) and establish() gives null. This shadow keeps
 * the builder's settings and establishes a pipe's descriptor in place of a TUN device.
 */
package com.lorvezo.vpn.stub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** the builder that established last */
    public static volatile ShadowVpnBuilder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    @RealObject
    private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        established = this;
        return ParcelFileDescriptor.createPipe()[0];
    }
}
