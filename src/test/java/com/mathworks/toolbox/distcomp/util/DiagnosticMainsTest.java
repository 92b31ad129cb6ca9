package com.mathworks.toolbox.distcomp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The version and processor diagnostics, run from their mains as a user runs them. */
class DiagnosticMainsTest {

    @Test
    void versionAndProcessorCountMainsPrintTheirResults() throws Exception {
        assertEquals(Version.VERSION_STRING, new String(run(Version.class), StandardCharsets.UTF_8));
        assertEquals(Version.VERSION_NUM + System.lineSeparator(),
                     new String(run(Version.class, "-num"), StandardCharsets.UTF_8));

        final byte[] sent = run(NativeProcessorUtil.class);
        final int count = new DataInputStream(new ByteArrayInputStream(sent)).readInt();
        assertEquals(Runtime.getRuntime().availableProcessors(), count);
        assertEquals("Trying to send back " + count, new String(sent, 4, sent.length - 4, StandardCharsets.UTF_16BE));
    }

    private static byte[] run(final Class<?> main, final String... args) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        final Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return out;
    }
}
