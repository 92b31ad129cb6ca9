package com.mathworks.toolbox.distcomp.service;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import javax.net.SocketFactory;
import org.junit.jupiter.api.Test;

/** A socket whose local bind fails is closed, not left open. */
class ConnectTimeoutSocketFactoryTest {

    @Test
    void aSocketThatCannotBindIsClosed() throws Exception {
        final List<Socket> created = new ArrayList<>();
        final SocketFactory plain = new SocketFactory() {
            @Override
            public Socket createSocket() {
                final Socket socket = new Socket();
                created.add(socket);
                return socket;
            }
            @Override
            public Socket createSocket(String host, int port) {
                throw new UnsupportedOperationException();
            }
            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
                throw new UnsupportedOperationException();
            }
            @Override
            public Socket createSocket(InetAddress host, int port) {
                throw new UnsupportedOperationException();
            }
            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
                throw new UnsupportedOperationException();
            }
        };
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
            final int busyPort = server.getLocalPort();
            assertThrows(IOException.class, () -> new ConnectTimeoutSocketFactory(plain, 1000)
                    .createSocket(loopback, busyPort, loopback, busyPort));
        }
        assertTrue(created.size() == 1 && created.get(0).isClosed());
    }
}
