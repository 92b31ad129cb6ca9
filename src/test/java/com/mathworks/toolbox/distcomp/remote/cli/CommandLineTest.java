package com.mathworks.toolbox.distcomp.remote.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The remote command tool (remote.cli.CommandLine) against an ssh server on the loopback address. */
class CommandLineTest {

    private static SshServer sServer;

    @BeforeAll
    static void startServer() throws Exception {
        // The sftp session lease source's JSch logger asserts that JSch logs only at its info and
        // warning levels; the JSch that Maven Central serves also logs at its debug level.
        CommandLineTest.class.getClassLoader().setClassAssertionStatus(
            "com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource", false);
        sServer = SshServer.setUpDefaultServer();
        sServer.setHost("127.0.0.1");
        sServer.setPort(0);
        sServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sServer.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        sServer.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate(ProcessShellCommandFactory.INSTANCE).build());
        sServer.setSubsystemFactories(java.util.List.of(new SftpSubsystemFactory()));
        sServer.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        sServer.stop(true);
    }

    private static String[] args(String type, String protocol, String host, String... rest) {
        String[] common = {type, "-protocol", protocol, "-remotehost", host, "-port", String.valueOf(sServer.getPort()),
            "-username", System.getProperty("user.name"), "-password", "secret"};
        String[] all = new String[common.length + rest.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(rest, 0, all, common.length, rest.length);
        return all;
    }

    /** Runs the tool as main does, less the exit; answers the exit code and what it printed. */
    private static Object[] run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        PrintStream capture = new PrintStream(out, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            FactoryRegistry registry = new FactoryRegistry();
            registry.registerDefaultCommandFactories();
            ResourceHandler resources = new ResourceHandler();
            resources.addDefaultResourceBundle();
            int code = CommandLine.parseAndExecute(args, registry, resources);
            return new Object[] {code, out.toString(StandardCharsets.UTF_8)};
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
    }

    @Test
    void shellCommandPrintsTheHostsOutputAndItsExitStatus() {
        Object[] ok = run(args("shell", "ssh", "localhost", "echo", "hello", "there"));
        assertEquals(0, ok[0], (String) ok[1]);
        assertTrue(((String) ok[1]).matches("(?s).*localhost out: +hello there.*"), (String) ok[1]);

        // A remote command that fails: dispatched, but no host succeeded.
        Object[] failed = run(args("shell", "ssh", "localhost", "exit", "4"));
        assertEquals(2, failed[0], (String) failed[1]);
    }

    @Test
    void copyToTheHostAndBack(@TempDir Path dir) throws Exception {
        Path local = dir.resolve("local.txt");
        Files.writeString(local, "some data\n");
        Path remote = dir.resolve("remote.txt");
        Object[] to = run(args("copy", "scp", "localhost", "-localfile", local.toString(),
                "-remotefile", remote.toString(), "-to"));
        assertEquals(0, to[0], (String) to[1]);
        assertEquals("some data\n", Files.readString(remote));

        Path back = dir.resolve("back.txt");
        Object[] from = run(args("copy", "scp", "localhost", "-localfile", back.toString(),
                "-remotefile", remote.toString(), "-from"));
        assertEquals(0, from[0], (String) from[1]);
        assertEquals("some data\n", Files.readString(back));

        // The sftp copier serves the command line's copy too.
        Path viaSftp = dir.resolve("sftp.txt");
        Object[] sftp = run(args("copy", "sftp", "localhost", "-localfile", local.toString(),
                "-remotefile", viaSftp.toString(), "-to"));
        assertEquals(0, sftp[0], (String) sftp[1]);
        assertEquals("some data\n", Files.readString(viaSftp));
    }

    @Test
    void copyToAPathWithADollarSignThroughTheRemoteShell(@TempDir Path dir) throws Exception {
        // This server runs each command through a shell, as a login shell of sshd runs it.
        SshServer shellServer = SshServer.setUpDefaultServer();
        shellServer.setHost("127.0.0.1");
        shellServer.setPort(0);
        shellServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        shellServer.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        shellServer.setCommandFactory((channel, line) -> new ProcessShellFactory(line, "/bin/sh", "-c", line).createShell(channel));
        shellServer.start();
        try {
            Path local = dir.resolve("local.txt");
            Files.writeString(local, "some data\n");
            Path remote = dir.resolve("a$b.txt");
            String[] to = args("copy", "scp", "localhost", "-localfile", local.toString(),
                    "-remotefile", remote.toString(), "-to");
            to[6] = String.valueOf(shellServer.getPort());
            Object[] result = run(to);
            assertEquals(0, result[0], (String) result[1]);
            assertEquals("some data\n", Files.readString(remote));
        } finally {
            shellServer.stop(true);
        }
    }

    @Test
    void passwordPromptAtTheEndOfInputIsClosedInput() {
        // The password is left out, so the tool asks for it and finds standard input at its end.
        List<String> noPassword = new ArrayList<>(List.of(args("shell", "ssh", "localhost", "echo", "hi")));
        noPassword.subList(9, 11).clear();
        InputStream oldIn = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            Object[] result = run(noPassword.toArray(new String[0]));
            assertEquals(1, result[0], (String) result[1]);
        } finally {
            System.setIn(oldIn);
        }
    }

    @Test
    void unknownHostIsReportedAndNothingIsDispatched() {
        Object[] result = run(args("shell", "ssh", "no-such-host.invalid", "echo", "hi"));
        assertEquals(1, result[0], (String) result[1]);
        assertTrue(((String) result[1]).contains("no-such-host.invalid err: Execution failed"), (String) result[1]);
    }
}
