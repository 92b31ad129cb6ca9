package com.mathworks.toolbox.distcomp.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.control.servicerequest.MdceShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.Test;

/**
 * The start of the cluster service as the Admin Center's start wizard sends it: the mdce command
 * for a host's engine root folder, through the protocol the remote executor selects (ssh, to a server on
 * the loopback address), up to the mdce script that only an installation holds.
 */
class FutureMonitorTest {

    @Test
    void mdceStartRunsOnTheHostAndReportsTheMissingScript() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        // Each command runs through a shell, as a login shell of sshd runs it.
        server.setCommandFactory((channel, line) -> new ProcessShellFactory(line, "/bin/sh", "-c", line).createShell(channel));
        server.start();
        try {
            Set<Class<? extends Command>> types = Collections.singleton(MdceShellCommand.class);
            ParameterSet parameterSet = RemoteExecutor.getParameterSet(PathUtils.PlatformType.UNIX, types);
            assertEquals(JSchParameter.JSCH_CREDENTIAL, parameterSet.getCredentialParameter());

            ParameterMap credentialValues = new ParameterMap();
            credentialValues.put(PasswordCredentialDescription.USERNAME, System.getProperty("user.name"));
            credentialValues.put(PasswordCredentialDescription.PASSWORD,
                                 new Password("secret".getBytes(StandardCharsets.UTF_8)));
            ParameterMap parameters = new ParameterMap();
            parameters.put(JSchParameter.JSCH_CREDENTIAL,
                           PasswordCredentialDescription.INSTANCE.create(credentialValues));
            parameters.put(JSchParameter.PORT, server.getPort());

            MdceShellCommand command = new MdceShellCommand("/nonexistent/matlab", List.of("start"),
                new PathUtils.Platform(PathUtils.PlatformType.UNIX, PathUtils.Separator.SLASH));
            Map<String, SimpleShellFuture>[] started = new Map[1];
            FutureMonitor monitor = new FutureMonitor(command, Collections.singleton("localhost"), parameters,
                                                      PathUtils.PlatformType.UNIX, new FutureMonitor.FutureMonitorCallback() {
                public void commandStarted(String host, Future future) { }
                public void commandsStarted(Map<String, Future> futures) {
                    try {
                        started[0] = SimpleShellFuture.createSimpleShellFutures(futures);
                    } catch (RemoteStreamException e) {
                        throw new IllegalStateException(e);
                    }
                }
                public void exceptionCaught(String host, RemoteExecutionException exception) { }
                public void commandEnded(String host, Future future) { }
                public void commandsEnded(Map<String, Future> futures, Map<String, RemoteExecutionException> exceptions) { }
            });
            monitor.awaitEndOfAll();

            assertTrue(monitor.getHostsToExceptions().isEmpty(), monitor.getHostsToExceptions().toString());
            SimpleShellFuture future = started[0].get("localhost");
            assertNotEquals(0, future.getExitStatus());
            // The wizard shows both streams of a failed command.
            String shown = future.getErrorString() + "\n" + future.getOutputString();
            assertTrue(shown.contains("/nonexistent/matlab/toolbox/distcomp/bin/mdce"), shown);
        } finally {
            server.stop(true);
        }
    }
}
