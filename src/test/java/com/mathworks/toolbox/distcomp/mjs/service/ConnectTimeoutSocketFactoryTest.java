package com.mathworks.toolbox.distcomp.mjs.service;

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

/** The connecting socket factory of the cluster services, on loopback. */
class ConnectTimeoutSocketFactoryTest {

    @Test
    void refusedConnectionClosesTheSocket() throws Exception {
        final int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final List<Socket> created = new ArrayList<Socket>();
        final SocketFactory plain = new SocketFactory() {
            @Override
            public Socket createSocket() {
                final Socket socket = new Socket();
                created.add(socket);
                return socket;
            }

            @Override
            public Socket createSocket(final String host, final int port) throws IOException {
                throw new IOException("not used");
            }

            @Override
            public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
                    throws IOException {
                throw new IOException("not used");
            }

            @Override
            public Socket createSocket(final InetAddress host, final int port) throws IOException {
                throw new IOException("not used");
            }

            @Override
            public Socket createSocket(final InetAddress host, final int port, final InetAddress localHost, final int localPort)
                    throws IOException {
                throw new IOException("not used");
            }
        };
        final ConnectTimeoutSocketFactory factory = new ConnectTimeoutSocketFactory(plain, 5000, 3);

        assertThrows(IOException.class, () -> factory.createSocket("127.0.0.1", port));
        assertTrue(created.size() == 1 && created.get(0).isClosed(), "the refused socket was left open");
    }
}
