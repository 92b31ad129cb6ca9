package com.mathworks.toolbox.compiler.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.project.api.SubProcessType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The compiler's command line with a log file (020): the log holds the lines of the steps it reports.
 */
class DeploytoolCommandLineParserTest {

    @Test
    void aStepWithoutAMessageWritesNoLineToTheLog(@TempDir Path dir) throws Exception {
        File log = dir.resolve("build.log").toFile();
        DeploytoolCommandLineParser.DeploymentProcessLoggingMonitor monitor =
                new DeploytoolCommandLineParser.DeploymentProcessLoggingMonitor(log);
        monitor.subProcessStarted(SubProcessType.USER_REQUESTED_BUILD);
        monitor.subProcessStarted(SubProcessType.BUILD_OUTDATED);
        monitor.finished();

        assertEquals(List.of("Building the project.", "The process finished."),
                Files.readAllLines(log.toPath()));
    }
}
