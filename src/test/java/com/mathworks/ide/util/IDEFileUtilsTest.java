package com.mathworks.ide.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code block of an M-file: a file that holds only its help comments has no code after them.
 */
class IDEFileUtilsTest {

    @Test
    void fileWithOnlyCommentsHasAnEmptyCodeBlock(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("helponly.m"), "% HELPONLY Does nothing.\n%   More help.\n\n");
        assertEquals("", IDEFileUtils.getCodeBlock(file.toString()));
    }
}
