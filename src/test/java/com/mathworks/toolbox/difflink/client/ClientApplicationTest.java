package com.mathworks.toolbox.difflink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.comparisons.log.IgnoreLoggerFactory;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.prefs.DiffLinkAutoStartPref;
import com.mathworks.toolbox.difflink.server.LinkComparisonManager;
import com.mathworks.toolbox.difflink.server.LinkServer;
import com.mathworks.toolbox.difflink.server.ServerMain;
import com.mathworks.toolbox.difflink.util.APIUtil;
import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.DiffArguments;
import com.mathworks.toolbox.difflink.util.messages.MutableComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the client programs as a source control tool does, in their own JVM, against the link
 * server running in this one.
 */
class ClientApplicationTest {

    @TempDir
    static Path sDir;
    private static final ByteArrayOutputStream HOST_OUT = new ByteArrayOutputStream();
    private static PrintStream sOut;

    @BeforeAll
    static void startServer() {
        System.setProperty("host.root", sDir.toString());
        NativeMatlab.startEngine(false); // the host runs, with that root
        // the user already chose auto-start, so no suggestion dialog follows a comparison
        DiffLinkAutoStartPref.getInstance().set(true);
        sOut = System.out;
        System.setOut(new PrintStream(HOST_OUT, true));
        ServerMain.start();
    }

    @AfterAll
    static void stopServer() {
        ServerMain.stop();
        System.setOut(sOut);
    }

    private static Process run(Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(sDir.toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process;
    }

    private static String file(String name, String text) throws Exception {
        return Files.writeString(sDir.resolve(name), text).toString();
    }

    @Test
    void diffClientHasTheRunningHostCompareTheTwoFiles() throws Exception {
        String left = file("left.m", "a = 1;\n");
        String right = file("right.m", "a = 2;\n");
        Process client = run(DiffClientApplication.class, sDir.toString(), "left.m", "right.m");
        assertEquals(0, client.exitValue());
        assertTrue(HOST_OUT.toString().contains(left + " " + right), HOST_OUT.toString());
    }

    @Test
    void mergeClientHasTheRunningHostMergeTheThreeFiles() throws Exception {
        String base = file("base.txt", "x\n");
        String mine = file("mine.txt", "x mine\n");
        String theirs = file("theirs.txt", "x theirs\n");
        Process client = run(MergeClientApplication.class, sDir.toString(), base, mine, theirs, "target.txt");
        assertEquals(0, client.exitValue());
        assertTrue(HOST_OUT.toString().contains(base + " " + theirs + " " + mine), HOST_OUT.toString());
    }

    @Test
    void withNoServerForItsRootTheClientNamesItsLogAndExitsOne(@TempDir Path emptyRoot) throws Exception {
        Process client = run(DiffClientApplication.class, emptyRoot.toString(), "left.m", "right.m");
        assertEquals(1, client.exitValue());
        String err = new String(client.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(err.contains("mwDiffLinkClient*.log"), err);
    }

    @Test
    void waitForCompletionGivesUpWhenItsTimeoutPasses() throws Exception {
        LinkComparisonManager neverEnds = new LinkComparisonManager() {
            public ComparisonID startDiff(DiffArguments diffArguments) { return null; }
            public ComparisonID startMerge(MutableMergeArguments mergeArguments) { return null; }
            public boolean isRunning(ComparisonID comparisonID) { return true; }
        };
        Logger logger = new IgnoreLoggerFactory().create(null, null);
        try (LinkServer server = new LinkServer(new InetSocketAddress(APIUtil.SERVER_BASE_ADDRESS, 0),
                ServerMain.getLinkVersion(), neverEnds, 0, logger)) {
            ComparisonCompletionWaiter waiter = new ComparisonCompletionWaiter(new LinkClient(server.getAddress(), logger));
            assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> waiter.waitForCompletion(new MutableComparisonID("c-1"), 2)));
        }
    }
}
