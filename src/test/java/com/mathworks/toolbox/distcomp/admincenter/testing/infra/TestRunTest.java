package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the command-line test run on this machine, with a command file of our own, prints each test's result. */
class TestRunTest {

    @Test
    void testRunPrintsTheResultsOfTheClusterTests(@TempDir Path dir) throws Exception {
        Path commands = dir.resolve("hosts.txt");
        Files.writeString(commands, "localhost: getStatusResults() -> 1 2\nlocalhost: bad line\n");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            TestRun.main(new String[] {"-f" + commands, "-t30000", "-coff", "localhost"});
            // the results are printed by a thread of their own once the tests are done
            for (int i = 0; i < 100 && !buffer.toString().contains("Finished tests:"); i++) Thread.sleep(100);
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        assertTrue(text.contains("Parse error in file " + commands + " line 2"), text);
        assertTrue(text.contains("getStatusResults(null, null, null) -> 1 2"), text);
        assertTrue(text.contains("GetClientInfo Test (CLIENT_TEST) (client -> client): SUCCESS"), text);
        assertTrue(text.contains("OpenServerSocket Test (on port 27371+) (CLIENT_TEST) (client -> client): SUCCESS"), text);
        // the cluster's hosts must not be loopback addresses: localhost fails, and what depends on it is skipped
        assertTrue(text.contains("ResolveHostname Test (CLIENT_HOSTNAMES) (client -> localhost): ERROR"), text);
        assertTrue(text.contains("LockDown Test (MDCE_CONNECT) (localhost -> localhost): SKIPPED"), text);
    }

    @Test
    void anEmptyTestListCompletesAndFreesTheExecutor() throws Exception {
        boolean[] complete = new boolean[1];
        new TestExecutor(() -> complete[0] = true).submit(new ArrayList<>());
        assertTrue(complete[0]);
        new TestExecutor(() -> { }).submit(new ArrayList<>());
    }
}
