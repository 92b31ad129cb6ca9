package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * The TCP/IP and UDP objects talk to echo servers on this machine: a command written comes back
 * as the line read; a read without its terminator ends at the timeout with a warning. Without
 * the licence the engine's constructors refuse, so the objects are made as the engine makes
 * them for their properties and set up from there.
 */
class NetworkObjectTest {

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test
    void tcpipCommandIsReadBackUpToTheTerminator() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            daemon(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    for (int b; (b = in.read()) >= 0; out.flush())
                        out.write(b);
                } catch (IOException e) {
                    // the test is over
                }
            });
            TMException refused = assertThrows(TMException.class,
                () -> new TCPIP(HOST, server.getLocalPort()));
            assertEquals("Undefined function or variable 'tcpip'.", refused.getMessage());

            TCPIP tcpip = new TCPIP();
            tcpip.setRemoteHost(HOST);
            tcpip.setRemotePort(server.getLocalPort());
            tcpip.fopen();
            tcpip.fprintf("*IDN?");
            assertArrayEquals(new Object[] {"*IDN?", 6, ""}, tcpip.fgetl());

            tcpip.setTimeout(0.3);
            assertArrayEquals(new Object[] {"", 0, "A timeout occurred before the Terminator was reached."},
                tcpip.fgetl());
            tcpip.fclose();
            assertThrows(TMException.class, () -> tcpip.fprintf("*IDN?"));
        }
    }

    @Test
    void udpDatagramIsReadWithItsSender() throws Exception {
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            daemon(() -> {
                byte[] buffer = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        echo.receive(packet);
                        echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // the test is over
                }
            });
            UDP udp = new UDP();
            udp.setRemoteHost(HOST);
            udp.setRemotePort(echo.getLocalPort());
            udp.fopen();
            udp.fprintf("hello");
            assertArrayEquals(new Object[] {"hello", 6, "", HOST, echo.getLocalPort()}, udp.fgetl());
            udp.fclose();
        }
    }
}
