/*
 * Stand-in for the VPN device under Robolectric: android.net.LocalSocket can't be created there.
 * This shadow carries a filesystem LocalSocket over a JDK Unix-domain socket; descriptors to send
 * are kept, since the JDK can't pass them.
 */
package com.lorvezo.vpn.stub;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    public FileDescriptor[] descriptors;
    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Name is a file path whatever its namespace, unlike Android.
        channel = SocketChannel.open(UnixDomainSocketAddress.of(endpoint.getName()));
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        descriptors = fds;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null)
            channel.close();
    }
}
