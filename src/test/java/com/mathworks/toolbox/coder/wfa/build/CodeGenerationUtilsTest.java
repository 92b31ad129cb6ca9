package com.mathworks.toolbox.coder.wfa.build;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeGenerationUtilsTest {

    @TempDir
    Path fDir;

    @Test
    void aFileThatGrewBy256BytesChangesTheChecksum() throws Exception {
        File file = fDir.resolve("f.m").toFile();
        Files.write(file.toPath(), new byte[100]);
        file.setLastModified(1_000_000_000_000L);
        String before = CodeGenerationUtils.generateFileChecksum(Collections.singletonList(file), fDir.toFile());

        Files.write(file.toPath(), new byte[356]);
        file.setLastModified(1_000_000_000_000L);
        String after = CodeGenerationUtils.generateFileChecksum(Collections.singletonList(file), fDir.toFile());

        assertNotEquals(before, after);
    }
}
