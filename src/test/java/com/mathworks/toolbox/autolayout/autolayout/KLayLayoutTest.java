package com.mathworks.toolbox.autolayout.autolayout;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class KLayLayoutTest
{
    static final String TWO_NODES = "{\"id\":\"root\",\"children\":[{\"id\":\"n1\",\"width\":30,\"height\":30},"
        + "{\"id\":\"n2\",\"width\":30,\"height\":30}],\"edges\":[{\"id\":\"e1\",\"sources\":[\"n1\"],\"targets\":[\"n2\"]}]}";

    @TempDir Path dir;

    /** Starts the server on a thread as the README does, and connects to the port it writes. */
    Socket start(Thread[] server) throws Exception
    {
        Path portFile = dir.resolve("port.txt");
        server[0] = new Thread(() -> {
            try { KLayLayout.main(new String[] { portFile.toString() }); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        server[0].start();
        for (int i = 0; i < 200 && (!Files.exists(portFile) || Files.size(portFile) == 0); i++) Thread.sleep(25);
        int port = Integer.parseInt(Files.readString(portFile).trim());
        return new Socket(InetAddress.getLoopbackAddress(), port);
    }

    /** Sends each graph (split at NUL) with its length prefix, all in one write. */
    static void send(Socket s, String graphs) throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        for (String json : graphs.split("\0"))
        {
            byte[] b = json.getBytes(StandardCharsets.US_ASCII);
            out.writeLong(Long.reverseBytes(b.length));
            out.write(b);
        }
        s.getOutputStream().write(buf.toByteArray());
    }

    static JsonObject reply(Socket s) throws Exception
    {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] b = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(b);
        return JsonParser.parseString(new String(b, StandardCharsets.US_ASCII)).getAsJsonObject();
    }

    static double x(JsonObject graph, int child)
    {
        JsonObject n = graph.getAsJsonArray("children").get(child).getAsJsonObject();
        assertTrue(n.has("y"));
        return n.get("x").getAsDouble();
    }

    @Test
    void laysOutTwoNodesAlongTheEdge() throws Exception
    {
        Thread[] server = new Thread[1];
        try (Socket s = start(server))
        {
            send(s, TWO_NODES);
            JsonObject g = reply(s);
            assertTrue(x(g, 1) > x(g, 0), "target n2 lies right of source n1");
        }
        server[0].join(5000);
    }

    @Test
    void answersEachGraphThenEndsWhenClientCloses() throws Exception
    {
        Thread[] server = new Thread[1];
        try (Socket s = start(server))
        {
            send(s, TWO_NODES + "\0" + TWO_NODES); // two graphs sent before any answer is read
            s.setSoTimeout(5000);
            for (int i = 0; i < 2; i++)
                assertEquals(2, reply(s).getAsJsonArray("children").size());
        }
        server[0].join(5000);
        assertFalse(server[0].isAlive());
    }

    @Test
    void invalidGraphEndsServerWithoutThrowing() throws Exception
    {
        Thread[] server = new Thread[1];
        try (Socket s = start(server))
        {
            send(s, "not a graph");
            server[0].join(5000);
            assertFalse(server[0].isAlive());
        }
    }
}
