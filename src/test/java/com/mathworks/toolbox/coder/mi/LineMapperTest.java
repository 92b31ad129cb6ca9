package com.mathworks.toolbox.coder.mi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The line mapper's job: where a character of a source file lies, and how long its line is. */
class LineMapperTest {

    @Test
    void givesTheLengthOfTheLineAsked(@TempDir Path dir) throws Exception {
        final File file = dir.resolve("f.m").toFile();
        Files.write(file.toPath(), "a = 1;\nbb = 22;\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(7, new LineMapper().getLineLength(file, 1));
    }

    @Test
    void lastLineLengthLeavesOutCarriageReturns(@TempDir Path dir) throws Exception {
        final File file = dir.resolve("f.m").toFile();
        Files.write(file.toPath(), "a = 1;\r\nbb".getBytes(StandardCharsets.UTF_8));

        assertEquals(2, new LineMapper().getLineLength(file, 2));
    }
}
