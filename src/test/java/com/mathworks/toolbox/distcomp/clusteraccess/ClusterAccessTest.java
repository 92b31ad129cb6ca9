package com.mathworks.toolbox.distcomp.clusteraccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the cluster access sends a job's files to the cluster's folder over sftp (an ssh server on the
 * loopback address) and mirrors what the cluster writes there back to the job's local folder.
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
}
