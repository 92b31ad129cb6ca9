package com.mathworks.jmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** The log client, started on a host and port, sends its messages there as UDP datagrams. */
class RemoteLogClientTest {

    private static String receive(DatagramSocket server) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        server.receive(packet);
        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    void startedClientSendsToItsHostUntilDisabled() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            RemoteLogClient.startClient(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());

            String enabled = receive(server);
            assertTrue(enabled.startsWith("LOGGING_ENABLED , "), enabled);
            assertTrue(enabled.contains(", " + RemoteLogClient.TIME_TOKEN + ", (" + System.getProperty("os.name")), enabled);

            RemoteLogClient.desktopExit();
            assertTrue(receive(server).startsWith("DESKTOP_EXIT    , "));
            assertTrue(receive(server).startsWith("LOGGING_DISABLED, "));

            // Once disabled nothing more is sent.
            RemoteLogClient.sendMessage("AWT_HANG");
            server.setSoTimeout(500);
            assertEquals("none", receiveOrNone(server));
        }
    }

    private static String receiveOrNone(DatagramSocket server) throws Exception {
        try {
            return receive(server);
        } catch (java.net.SocketTimeoutException e) {
            return "none";
        }
    }
}
