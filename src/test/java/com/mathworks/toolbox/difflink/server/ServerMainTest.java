package com.mathworks.toolbox.difflink.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.comparisons.log.IgnoreLoggerFactory;
import com.mathworks.toolbox.difflink.client.LinkClient;
import com.mathworks.toolbox.difflink.util.APIUtil;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerMainTest {

    private static ServerSocket bind(int port) {
        try {
            ServerSocket socket = new ServerSocket();
            socket.bind(new InetSocketAddress(APIUtil.SERVER_BASE_ADDRESS, port));
            return socket;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isFree(int port) {
        ServerSocket socket = bind(port);
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    @Test
    void startTakesTheNextFreePortAnswersLinkStatusAndStopFreesIt() throws Exception {
        String root = Files.createTempDirectory("hostroot").toString();
        System.setProperty("host.root", root);
        NativeMatlab.startEngine(false); // the host runs, with that root
        List<Integer> free = new ArrayList<>();
        for (int port : APIUtil.PORT_SEARCH_STRATEGY) {
            if (isFree(port)) {
                free.add(port);
            }
        }
        try (ServerSocket taken = bind(free.get(0))) {
            assertNotNull(taken);
            int expected = free.get(1);
            ServerMain.start();
            try {
                assertTrue(ServerMain.isRunning());
                LinkVersion version = new LinkClient(new InetSocketAddress(APIUtil.SERVER_BASE_ADDRESS, expected),
                        new IgnoreLoggerFactory().create(null, null)).getStatus();
                assertNotNull(version);
                assertEquals(root, version.getMatlabRoot());
                assertEquals("1", version.getMajorVersion());
                assertEquals("0", version.getMinorVersion());
                assertEquals(APIUtil.getUser(), version.getUser());
            } finally {
                ServerMain.stop();
            }
            assertTrue(isFree(expected));
        }
    }
}
