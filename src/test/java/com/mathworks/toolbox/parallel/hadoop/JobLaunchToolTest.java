package com.mathworks.toolbox.parallel.hadoop;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.hadoop.util.ToolRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A mapreduce job in Hadoop's local mode, launched as the tool's main launches it, runs the
 * project's mapper and reducer over a file of key-value lines; the engine stand-in hands the pairs
 * on, so the output holds every pair, in key order after the shuffle.
 */
class JobLaunchToolTest {
    private static final String ROOT = new File("stubs/src/main/resources/host-root").getAbsolutePath();

    @Test
    void localJobPassesThePairsThroughMapperAndReducer(@TempDir Path dir) throws Exception {
        final Path in = dir.resolve("in.txt");
        Files.write(in, "b\t2\na\t1\nc\t3\n".getBytes(StandardCharsets.UTF_8));
        final Path out = dir.resolve("out");
        final File status = dir.resolve("status.txt").toFile();
        final String[] args = {
            "-D", "mathworks.toolbox.parallel.hadoop.ParentMatlabPid=" + ProcessHandle.current().pid(),
            "-D", "mathworks.toolbox.parallel.hadoop.ClusterMatlabRoot=" + ROOT,
            "-D", "mathworks.toolbox.parallel.hadoop.ClientVersionString=R37",
            "FILE", "false", in.toUri().toString(), out.toUri().toString()};

        assertEquals(0, ToolRunner.run(new JobLaunchTool(status), args));

        final StringBuilder output = new StringBuilder();
        try (Stream<Path> files = Files.list(out)) {
            for (Path part : (Iterable<Path>) files.filter(p -> p.getFileName().toString().startsWith("part-"))::iterator) {
                output.append(new String(Files.readAllBytes(part), StandardCharsets.UTF_8));
            }
        }
        assertEquals("a\t1\nb\t2\nc\t3\n", output.toString());
        assertTrue(new String(Files.readAllBytes(status.toPath()), StandardCharsets.UTF_8).startsWith("JobId:"));
    }

    /** A task starts the engine only where the installation's release is the client's. */
    @Test
    void taskRefusesAnInstallationOfAnotherReleaseOrNone(@TempDir Path dir) {
        final String arch = ClasspathManager.discoverClusterArchitecture("glnxa64");
        assertDoesNotThrow(() -> ClasspathManager.checkClusterMatlabRoot(ROOT, arch, "R37"));
        assertEquals("parallel:mapreduce:HadoopTaskVersionMismatch", assertThrows(MatlabStartupFailureException.class,
                () -> ClasspathManager.checkClusterMatlabRoot(ROOT, arch, "R36")).getMessage());
        assertEquals("parallel:mapreduce:HadoopTaskCouldNotFindMatlab", assertThrows(MatlabStartupFailureException.class,
                () -> ClasspathManager.checkClusterMatlabRoot(dir.toString(), arch, "R37")).getMessage());
    }

    /** An installation whose release program prints nothing is refused as one of another release. */
    @Test
    void taskRefusesAnInstallationWhoseReleaseProgramPrintsNothing(@TempDir Path dir) throws Exception {
        final String name = new File(ROOT, "bin/glnxa64").list()[0]; // the stand-in installation's release program
        final Path program = Files.createDirectories(dir.resolve("bin/glnxa64")).resolve(name);
        Files.write(program, "#!/bin/sh\nexit 0\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(program.toFile().setExecutable(true));
        assertEquals("parallel:mapreduce:HadoopTaskVersionMismatch", assertThrows(MatlabStartupFailureException.class,
                () -> ClasspathManager.checkClusterMatlabRoot(dir.toString(), "glnxa64", "R37")).getMessage());
    }
}
