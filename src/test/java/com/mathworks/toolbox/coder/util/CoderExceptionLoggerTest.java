package com.mathworks.toolbox.coder.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The exception logger's job: a runtime exception thrown on the event dispatch thread is written to its log. */
class CoderExceptionLoggerTest {

    @Test
    void logsAnExceptionOfTheEventThread(@TempDir Path dir) throws Exception {
        CoderExceptionLogger logger = new CoderExceptionLogger(dir.toFile());
        logger.startLogging();
        CoderExceptionLogger.generateRuntimeException(10);
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> { });
        logger.stopLogging();

        String log = new String(Files.readAllBytes(new File(dir.toFile(), "coder_exception_log.txt").toPath()));
        assertTrue(log.contains("[Frequency = 1]"), log);
        assertTrue(log.contains("at com.mathworks.toolbox.coder.util.CoderExceptionLogger"), log);
    }
}
