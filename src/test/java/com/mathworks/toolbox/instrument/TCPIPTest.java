package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * A TCP/IP object talks to an echo server on this machine: a command written comes back as the
 * line read; a read without its terminator ends at the timeout. Without the licence the
 * engine's constructor refuses.
 */
class TCPIPTest {

    private static ServerSocket echoServer() throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                for (int b; (b = in.read()) >= 0; out.flush())
                    out.write(b);
            } catch (IOException e) {
                // the test is over
            }
        });
        echo.setDaemon(true);
        echo.start();
        return server;
    }

    @Test
    void writtenCommandIsReadBackUpToTheTerminator() throws Exception {
        try (ServerSocket server = echoServer()) {
            TMException refused = assertThrows(TMException.class,
                () -> new TCPIP("127.0.0.1", server.getLocalPort()));
            assertEquals("Undefined function or variable 'tcpip'.", refused.getMessage());

            TCPIP tcpip = new TCPIP();
            tcpip.setRemoteHost("127.0.0.1");
            tcpip.setRemotePort(server.getLocalPort());
            tcpip.fopen();
            assertEquals("open", tcpip.getStatus());

            tcpip.fprintf("*IDN?");
            assertEquals("*IDN?", tcpip.fgetl());
            assertEquals(6, tcpip.getValuesSent());

            tcpip.setTimeout(0.3);
            assertEquals("", tcpip.fgetl());
            assertNotNull(tcpip.getLastReadWarning());

            tcpip.fclose();
            assertThrows(TMException.class, () -> tcpip.fprintf("*IDN?"));
        }
    }
}
