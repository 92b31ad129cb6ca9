package com.mathworks.toolbox.distcomp.clusteraccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the cluster access sends a job's files to the cluster's folder over sftp (an ssh server on the
 * loopback address) and mirrors what the cluster writes there back to the job's local folder; with a
 * wrong password, connect fails with the code's message, which names the ssh library's cause.
 */
class ClusterAccessTest {

    @Test
    void sendsTheJobFilesAndMirrorsTheClustersChangesBack(@TempDir Path local, @TempDir Path remote) throws Exception {
        // The session lease source's JSch logger asserts that JSch logs only at its info and warning
        // levels; the JSch that Maven Central serves also logs at its debug level.
        ClusterAccessTest.class.getClassLoader().setClassAssertionStatus(
            "com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource", false);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        try {
            ParameterMap credentialParameters = new ParameterMap();
            credentialParameters.put(PasswordCredentialDescription.USERNAME, System.getProperty("user.name"));
            credentialParameters.put(PasswordCredentialDescription.PASSWORD, new Password("secret".getBytes(StandardCharsets.UTF_8)));
            ParameterMap parameters = new ParameterMap();
            parameters.put(JSchParameter.JSCH_CREDENTIAL, PasswordCredentialDescription.INSTANCE.create(credentialParameters));
            parameters.put(JSchParameter.PORT, server.getPort());

            Files.createDirectory(local.resolve("Job1"));
            Files.writeString(local.resolve("Job1/Task1.in.mat"), "task input");
            Files.writeString(local.resolve("Job1.state.mat"), "queued");
            MirrorFilesInfo info = new MirrorFilesInfo(1, local.toFile(), remote.toString(),
                Set.of("Job1"), Set.of("Job1.state.mat"), Set.of(), Set.of(), true, true);

            ClusterAccess.INSTANCE.connect("localhost", parameters);
            ClusterAccess.INSTANCE.sendAndMirrorJobFiles("localhost", parameters, info).awaitEnd();
            assertEquals("task input", Files.readString(remote.resolve("Job1/Task1.in.mat")));
            assertEquals("queued", Files.readString(remote.resolve("Job1.state.mat")));
            assertTrue(ClusterAccess.INSTANCE.isJobBeingMirrored("localhost", parameters, 1));

            // The cluster runs the task: its output and the job's new state appear in its folder.
            Files.writeString(remote.resolve("Job1/Task1.out.mat"), "task output");
            Files.writeString(remote.resolve("Job1.state.mat"), "finished");
            RemoteMachineChore last = ClusterAccess.INSTANCE.doLastMirrorForJob("localhost", parameters, info);
            assertTrue(last.awaitEnd(), String.valueOf(last.getProblems()));
            assertEquals("task output", Files.readString(local.resolve("Job1/Task1.out.mat")));
            assertEquals("finished", Files.readString(local.resolve("Job1.state.mat")));
            ClusterAccess.INSTANCE.disconnect("localhost", parameters);
        } finally {
            server.stop(true);
        }
    }

    @Test
    void theLastMirrorDropsWhatTheClusterRemovedAndLeavesJob10Alone(@TempDir Path local, @TempDir Path remote) throws Exception {
        ClusterAccessTest.class.getClassLoader().setClassAssertionStatus(
            "com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource", false);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        try {
            ParameterMap credentialParameters = new ParameterMap();
            credentialParameters.put(PasswordCredentialDescription.USERNAME, System.getProperty("user.name"));
            credentialParameters.put(PasswordCredentialDescription.PASSWORD, new Password("secret".getBytes(StandardCharsets.UTF_8)));
            ParameterMap parameters = new ParameterMap();
            parameters.put(JSchParameter.JSCH_CREDENTIAL, PasswordCredentialDescription.INSTANCE.create(credentialParameters));
            parameters.put(JSchParameter.PORT, server.getPort());

            // Job 1's folder still holds an output that the cluster has since removed; job 10's
            // folder sits beside it, and the cluster has a new output for job 1.
            Files.createDirectories(local.resolve("Job1"));
            Files.writeString(local.resolve("Job1/Task1.out.mat"), "old output");
            Files.createDirectories(local.resolve("Job10"));
            Files.writeString(local.resolve("Job10/Task1.out.mat"), "job 10 output");
            Files.createDirectories(remote.resolve("Job1"));
            Files.writeString(remote.resolve("Job1/Task2.out.mat"), "new output");
            MirrorFilesInfo info = new MirrorFilesInfo(1, local.toFile(), remote.toString(),
                Set.of("Job1"), Set.of(), Set.of(), Set.of(), true, true);

            ClusterAccess.INSTANCE.connect("localhost", parameters);
            RemoteMachineChore last = ClusterAccess.INSTANCE.doLastMirrorForJob("localhost", parameters, info);
            assertTrue(last.awaitEnd(), String.valueOf(last.getProblems()));
            assertEquals("new output", Files.readString(local.resolve("Job1/Task2.out.mat")));
            assertFalse(Files.exists(local.resolve("Job1/Task1.out.mat")));
            assertEquals("job 10 output", Files.readString(local.resolve("Job10/Task1.out.mat")));
            ClusterAccess.INSTANCE.disconnect("localhost", parameters);
        } finally {
            server.stop(true);
        }
    }

    @Test
    void aWrongPasswordFailsWithTheCodesMessage(@TempDir Path dir) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.start();
        try {
            // The message generator reads MessageFormat's holes, which the caller's JVM opens.
            Process connect = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "--add-opens", "java.base/java.text=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                    Connect.class.getName(), Integer.toString(server.getPort()), "wrong")
                    .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
            assertTrue(connect.waitFor(60, TimeUnit.SECONDS));
            String out = Files.readString(dir.resolve("out.txt"));
            assertTrue(out.contains("connect failed: Could not create session to the remote host: Auth fail"), out);
        } finally {
            server.stop(true);
        }
    }

    /** The engine's call: connect to localhost at the port with the password; prints the failure's message. */
    public static final class Connect {
        public static void main(String[] args) {
            ParameterMap login = new ParameterMap();
            login.put(PasswordCredentialDescription.USERNAME, System.getProperty("user.name"));
            login.put(PasswordCredentialDescription.PASSWORD, new Password(args[1].getBytes(StandardCharsets.UTF_8)));
            ParameterMap parameters = new ParameterMap();
            parameters.put(JSchParameter.JSCH_CREDENTIAL, PasswordCredentialDescription.INSTANCE.create(login));
            parameters.put(JSchParameter.PORT, Integer.parseInt(args[0]));
            try {
                ClusterAccess.INSTANCE.connect("localhost", parameters);
                System.out.println("connected");
            } catch (Exception e) {
                System.out.println("connect failed: " + e.getMessage());
            }
            System.exit(0);
        }
    }
}
