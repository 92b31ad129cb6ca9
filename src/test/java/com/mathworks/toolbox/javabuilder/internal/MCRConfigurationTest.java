package com.mathworks.toolbox.javabuilder.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCRConfigurationTest {
    /** Run in a new JVM, since MCRConfiguration keeps what it finds first. */
    public static void main(String[] args) {
        try {
            System.out.print(MCRConfiguration.getProxyLibraryDir());
        } catch (UnsatisfiedLinkError e) {
            System.out.print(e.getMessage());
        }
    }

    private static String run(String libraryPath) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), MCRConfigurationTest.class.getName());
        pb.environment().put("LD_LIBRARY_PATH", libraryPath);
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    void findsTheRuntimeLibraryOnTheLibraryPathOrReportsItsAbsence(@TempDir Path dir) throws Exception {
        assertEquals("libmwmclmcrrt.so.9.2", MCRConfiguration.getProxyLibraryName());
        String absent = run(dir.toString());
        assertTrue(absent.startsWith("Failed to find the required library libmwmclmcrrt.so.9.2"), absent);
        assertTrue(absent.contains("attempting to use: 9.2."), absent);

        Files.createFile(dir.resolve("libmwmclmcrrt.so.9.2"));
        assertEquals(dir.toString(), run("/nonexistent" + File.pathSeparator + dir));
    }
}
