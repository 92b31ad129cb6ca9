package com.mathworks.toolbox.distcomp.control;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: RunCommandSender carries a node status command, or a job manager's stop, to RunCommandListener on
 * this machine, which runs it (the stop through the Stopper and the service's configuration) and sends back
 * its answer (here that no cluster service runs: there is no activation system).
 */
class ServiceControlTest {

    @Test
    void statusCommandTravelsToTheListenerAndItsAnswerComesBack(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path config = dir.resolve("status.config");
        Files.writeString(config, "com.sun.jini.start {\n remoteCommandType = \"nodestatus\";\n"
                + " remoteHostname = \"localhost\";\n remoteCommandPort = " + port + ";\n statusInfoLevel = 0;\n}\n");
        Process listener = java(dir, "listener", "-Dcom.mathworks.toolbox.distcomp.hostname=localhost",
                "-Dcom.mathworks.toolbox.distcomp.base_port=" + (port - 2), RunCommandListener.class.getName(),
                Integer.toString(port));
        try {
            String out = "";
            for (int i = 0; i < 100 && !out.contains("Listening for remote commands"); i++) {
                Thread.sleep(100);
                out = Files.readString(dir.resolve("listener.out"));
            }
            Process sender = java(dir, "sender", RunCommandSender.class.getName(), config.toString());
            assertTrue(sender.waitFor(60, TimeUnit.SECONDS));
            String err = Files.readString(dir.resolve("sender.out"));
            assertEquals(1, sender.exitValue(), err);
            assertTrue(err.contains("The cluster service on the host localhost reported the following error:"), err);
            assertTrue(err.contains("The cluster service is not running on the host localhost (activation system port "
                    + (port + 1) + ")."), err);
            assertTrue(Files.readString(dir.resolve("listener.out")).contains("Retrieving the node status on the host localhost."));
        } finally {
            listener.destroy();
        }
    }

    @Test
    void stopCommandRunsTheStopperWithTheServiceConfigurationOnTheListenersSide(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Files.writeString(dir.resolve("jm.config"), "com.sun.jini.start {\n serviceType = \"jobmanager\";\n"
                + " act_sys_host = \"localhost\";\n act_sys_port = " + (port + 7) + ";\n}\n");
        Path config = dir.resolve("stop.config");
        Files.writeString(config, "com.sun.jini.start {\n remoteCommandType = \"jobmanager\";\n remoteAction = \"stop\";\n"
                + " remoteHostname = \"localhost\";\n remoteCommandPort = " + port + ";\n serviceName = \"jm1\";\n"
                + " serviceConfigFile = \"jm.config\";\n}\n");
        Process listener = java(dir, "listener", "-Dcom.mathworks.toolbox.distcomp.hostname=localhost",
                "-Dcom.mathworks.toolbox.distcomp.base_port=" + (port - 2),
                "-Dcom.mathworks.toolbox.distcomp.configbase=" + dir, RunCommandListener.class.getName(),
                Integer.toString(port));
        try {
            String out = "";
            for (int i = 0; i < 100 && !out.contains("Listening for remote commands"); i++) {
                Thread.sleep(100);
                out = Files.readString(dir.resolve("listener.out"));
            }
            Process sender = java(dir, "sender", RunCommandSender.class.getName(), config.toString());
            assertTrue(sender.waitFor(60, TimeUnit.SECONDS));
            String err = Files.readString(dir.resolve("sender.out"));
            assertEquals(1, sender.exitValue(), err);
            assertTrue(err.contains("The cluster service is not running on the host localhost (activation system port "
                    + (port + 7) + ")."), err);
            assertTrue(Files.readString(dir.resolve("listener.out")).contains("to stop a job manager process."));
        } finally {
            listener.destroy();
        }
    }

    @Test
    void aClientThatSendsNoCommandIsAnsweredAndTheListenerServesTheNextOne(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process listener = java(dir, "listener", RunCommandListener.class.getName(), Integer.toString(port));
        try {
            for (int client = 0; client < 2; client++) {
                Socket socket = null;
                for (int i = 0; socket == null; i++) {
                    try {
                        socket = new Socket("localhost", port);
                    } catch (ConnectException e) {
                        if (i == 300) throw e;
                        Thread.sleep(100);
                    }
                }
                try (Socket silent = socket) {
                    silent.setSoTimeout(20000);
                    assertTrue(new ObjectInputStream(silent.getInputStream()).readObject() instanceof Exception);
                }
            }
        } finally {
            listener.destroy();
        }
    }

    @Test
    void missingConfigurationFileGivesTheCodesMessage(@TempDir Path dir) throws Exception {
        Process sender = java(dir, "sender", RunCommandSender.class.getName(), dir.resolve("none.config").toString());
        assertTrue(sender.waitFor(60, TimeUnit.SECONDS));
        String err = Files.readString(dir.resolve("sender.out"));
        assertEquals(1, sender.exitValue(), err);
        assertTrue(err.contains("none.config:configuration file not found"), err);
    }

    private static Process java(Path dir, String name, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.text=ALL-UNNAMED",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        File out = dir.resolve(name + ".out").toFile();
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    }
}
