package com.mathworks.toolbox.distcomp.mjs.test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The persisted state checker run from its command line. */
class PhoenixPersistedStateCheckerTest {

    @Test
    void aLogDirectoryWithoutALogLevelIsAccepted(@TempDir final Path dir) throws Exception {
        final Path checkpoint = Files.createDirectory(dir.resolve("checkpoint"));
        final Path logs = Files.createDirectory(dir.resolve("logs"));
        final Logger logger = Logger.getLogger("com.mathworks.toolbox.distcomp");
        final List<Handler> handlers = Arrays.asList(logger.getHandlers());
        final Level level = logger.getLevel();
        try {
            assertDoesNotThrow(() -> PhoenixPersistedStateChecker.main(
                new String[] {checkpoint.toString(), logs.toString()}));
        } finally {
            for (final Handler handler : logger.getHandlers()) {
                if (!handlers.contains(handler)) {
                    logger.removeHandler(handler);
                    handler.close();
                }
            }
            logger.setLevel(level);
        }
    }
}
