package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An M-Lint settings file is read leniently line by line: a line that holds only the enabled
 * state is skipped, and the lines after it still apply.
 */
class MLintConfigurationTest {

    @Test
    void aLineOfOnlyTheEnabledStateIsSkippedInALenientRead(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("settings.txt"), "1\n0NOPTS\n");
        assertFalse(MLintConfiguration.read(file.toFile(), true).isEnabled("NOPTS", true));
    }
}
