package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PathComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteXMLComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Out-of-process job: the client starts the comparison server on loopback and the server answers. */
class XMLCompClientServerTest {

    private static Map<String, LightweightGenericNode<UUID>> byName(Map<UUID, LightweightGenericNode<UUID>> nodes) {
        Map<String, LightweightGenericNode<UUID>> result = new HashMap<>();
        for (LightweightGenericNode<UUID> node : nodes.values()) {
            result.put(node.getName(), node);
        }
        return result;
    }

    private static String parameter(LightweightGenericNode<UUID> node, String name) {
        for (LightweightParameter parameter : node.getParameters()) {
            if (parameter.getName().equals(name)) {
                return parameter.getValue();
            }
        }
        return null;
    }

    @Test
    void serverComparesTwoFilesForTheClient(@TempDir Path dir) throws Exception {
        Path left = Files.writeString(dir.resolve("left.xml"),
                "<config><speed unit=\"rpm\">1200</speed><valve id=\"v1\"/></config>");
        Path right = Files.writeString(dir.resolve("right.xml"),
                "<config><speed unit=\"rps\">1200</speed><sensor id=\"s1\"/></config>");
        ComparisonArguments arguments = new ComparisonArguments(
                new ComparisonSourceFileWrapper(left.toString()), new ComparisonSourceFileWrapper(right.toString()));
        arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
        arguments.addArgument(new PathComparisonArgument(new ArrayList<>(
                Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)))));

        XMLCompClient client = new XMLCompClient(new RemoteXMLComparisonCustomizer(), new EmptyClientEventListener());
        try {
            client.connectClient(arguments, Files.createDirectory(dir.resolve("server")).toFile());
            client.performComparison(arguments);

            Map<String, LightweightGenericNode<UUID>> leftNodes = byName(client.getLeftNodeMap());
            Map<String, LightweightGenericNode<UUID>> rightNodes = byName(client.getRightNodeMap());
            assertEquals(rightNodes.get("speed").getID(), leftNodes.get("speed").getPartner());
            assertEquals("rpm", parameter(leftNodes.get("speed"), "unit"));
            assertEquals("rps", parameter(rightNodes.get("speed"), "unit"));
            assertNull(leftNodes.get("valve").getPartner());
            assertNull(rightNodes.get("sensor").getPartner());
            assertNotNull(rightNodes.get("config").getPartner());
        } finally {
            client.dispose();
            // the killed server may still write into its folder until it has exited
            for (ProcessHandle server : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
                server.onExit().get(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * A server that writes more than a pipe holds and then dies is reported dead with its exit
     * value, not left blocked: by the server process and by the RMI manager that the client uses.
     */
    @Test
    void serverWritingMuchOutputIsReportedDeadWhenItEnds() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        XMLCompServerProcess process = new XMLCompServerProcess(port);
        assertReportedDead(XMLCompServerProcess.class, process);
        assertReportedDead(XMLCompRMIManager.class, null);
    }

    private static void assertReportedDead(Class<?> starter, Object instance) throws Exception {
        ProcessBuilder server = new ProcessBuilder("sh", "-c", "sleep 1; head -c 1000000 /dev/zero | tr '\\0' x; exit 7")
                .redirectErrorStream(true);
        Method startServerAndConnect = starter.getDeclaredMethod("startServerAndConnect", ProcessBuilder.class, String.class);
        startServerAndConnect.setAccessible(true);
        InvocationTargetException failure = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> assertThrows(
                InvocationTargetException.class, () -> startServerAndConnect.invoke(instance, server, "chatty")));
        String message = failure.getCause().getMessage();
        assertTrue(failure.getCause() instanceof XMLCompConnectionException && message.contains("ended with exit value 7: xxx"),
                starter.getSimpleName() + ": " + message.substring(0, Math.min(200, message.length())));
    }
}
