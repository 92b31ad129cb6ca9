package com.mathworks.toolbox.distcomp.mjs.test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** The socket tester's listener, answered on loopback by the other tester's connector. */
class SocketTesterJobTest {

    @Test
    void listenerReportsTheLoopbackConnection() throws Exception {
        final int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            System.setIn(new ByteArrayInputStream(("yes\n127.0.0.1\n" + port + "\n").getBytes(StandardCharsets.UTF_8)));
            final Thread listener = new Thread(() -> SocketTester.main(new String[0]));
            listener.start();
            final long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !printed.toString("UTF-8").contains("Waiting for a TCP connection")) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
            System.setIn(new ByteArrayInputStream(("no\nyes\n127.0.0.1\n" + port + "\n").getBytes(StandardCharsets.UTF_8)));
            com.mathworks.toolbox.distcomp.test.SocketTester.main(new String[0]);
            listener.join(10000);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        final String text = printed.toString("UTF-8");
        assertTrue(text.contains("Successfully opened a TCP socket to host 127.0.0.1 at port " + port), text);
        assertTrue(text.contains("Successfully received a TCP connection from the computer with IP address 127.0.0.1"), text);
    }

    @Test
    void endOfInputBeforeAnAnswerEndsTheTester() throws Exception {
        final AtomicBoolean stop = new AtomicBoolean();
        final InputStream in = System.in;
        final PrintStream out = System.out;
        try {
            System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            System.setIn(new InputStream() {
                @Override
                public int read() throws IOException {
                    if (stop.get()) {
                        throw new IOException("stopped by the test");
                    }
                    return -1;
                }
            });
            final Thread tester = new Thread(() -> com.mathworks.toolbox.distcomp.test.SocketTester.main(new String[0]));
            tester.start();
            tester.join(5000);
            final boolean stillAsking = tester.isAlive();
            stop.set(true);
            tester.join(5000);
            assertFalse(stillAsking, "the tester kept asking after the end of input");
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
    }
}
