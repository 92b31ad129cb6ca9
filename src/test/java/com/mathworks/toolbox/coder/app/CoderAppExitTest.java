package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The app started as the host starts it (under Xvfb), then the process ends: the app's shutdown cleanup is quiet. */
class CoderAppExitTest {

    /** The run in a JVM of its own: the app shows its refusal, then the process ends. */
    public static void main(String[] args) throws Exception {
        CoderApp.run(GenericArtifact.C, null);
        while (Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing)) {
            Thread.sleep(50);
        }
        System.exit(0);
    }

    @Test
    void exitAfterTheAppRanIsQuiet(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dprefdir=" + dir, "-cp", System.getProperty("java.class.path"), CoderAppExitTest.class.getName())
            .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the process did not end");
            String out = Files.readString(dir.resolve("out.txt"));
            assertEquals(0, p.exitValue(), out);
            assertFalse(out.contains("Exception"), out);
        } finally {
            p.destroyForcibly();
        }
    }
}
