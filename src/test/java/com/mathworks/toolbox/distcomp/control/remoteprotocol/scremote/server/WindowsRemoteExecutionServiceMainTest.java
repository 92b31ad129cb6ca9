package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Windows remote execution service's main, started as the service wrapper starts it (its own
 * process, no assertions): it listens for its one client, and when none comes within the timeout
 * it ends and runs the uninstall command of the service wrapper that the system properties name,
 * the call that needs Windows (a script here records that it ran).
 */
class WindowsRemoteExecutionServiceMainTest {

    @Test
    void mainListensThenRunsTheUninstallCommand(@TempDir final Path dir) throws Exception {
        final Path marker = dir.resolve("uninstalled");
        final Path mjsd = dir.resolve("mjsd");
        Files.write(mjsd, ("#!/bin/sh\ntouch '" + marker + "'\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(mjsd.toFile().setExecutable(true));
        final int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final Path log = dir.resolve("service.log");
        final Process service = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Dcom.mathworks.toolbox.distcomp.mjsd=" + mjsd,
            "-Dcom.mathworks.toolbox.distcomp.configfile=" + dir.resolve("wrapper-remoteexec.config"),
            "-Dcom.mathworks.toolbox.distcomp.servicename=MDCS Remote Execution Service",
            WindowsRemoteExecutionServiceMain.class.getName(),
            Integer.toString(port), UUID.randomUUID().toString(), "2000", "FINE")
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        assertTrue(service.waitFor(60, TimeUnit.SECONDS), "the service did not end");

        final String output = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue(output.contains("Starting PeerSCExecutorService on port " + port), output);
        assertTrue(output.contains("Running uninstall command") && output.contains("-r, ")
                   && output.contains("set.SERVICENAME=MDCS Remote Execution Service"), output);
        final long deadline = System.currentTimeMillis() + 10000;
        while (!Files.exists(marker) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(marker), "the uninstall command did not run");
    }
}
