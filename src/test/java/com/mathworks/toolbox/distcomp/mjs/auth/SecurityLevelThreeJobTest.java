package com.mathworks.toolbox.distcomp.mjs.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerAuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerRemote;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Security level 3: the job manager needs secure communication with the cluster's shared secret; with it,
 * a client reaches it over TLS and a wrong password is refused with the code's exception.
 */
class SecurityLevelThreeJobTest {

    @TempDir
    Path fDir;

    private final List<Process> fProcesses = new ArrayList<>();

    @AfterEach
    void stop() throws InterruptedException {
        for (Process p : fProcesses) {
            p.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        }
    }

    @Test
    void levelThreeNeedsTheSharedSecretAndThenRefusesAWrongPasswordOverTls() throws Exception {
        final Process plain = start("false", null);
        assertTrue(plain.waitFor(90, TimeUnit.SECONDS), "without secure communication the job manager ends");
        assertTrue(log().contains("Unable to create the trust module: Security level 3 needs secure communication"), log());

        final File secret = fDir.resolve("secret.jks").toFile();
        try (OutputStream out = Files.newOutputStream(secret.toPath())) {
            new KeyStoreFactory().createKeyStore("SHARED_SECRET", "privatepw".toCharArray(), "CN=cluster", 30)
                    .store(out, "privatepw".toCharArray());
        }
        final int registryPort = freePort();
        start("true", "-Dcom.mathworks.toolbox.distcomp.mjs.security.keystorePath=" + secret, "-r",
              Integer.toString(registryPort));
        final JobManagerProxy jobManager = awaitJobManager(registryPort);
        assertEquals(3, jobManager.getSecurityLevel());
        final UserIdentity alice = new UserIdentity("alice");
        final JobManagerAuthorisationContext first = new JobManagerAuthorisationContext(jobManager, passwords("secret1"));
        first.setCurrentUser(alice);
        first.revokeAuthentication(alice);

        final JobManagerAuthorisationContext wrong = new JobManagerAuthorisationContext(jobManager, passwords("wrong"));
        final Exception refused = assertThrows(AuthorisationFailedException.TransferableAuthorisationFailedException.class,
                                               () -> wrong.setCurrentUser(alice));
        assertEquals("Invalid password for user alice.", refused.getMessage());
    }

    private static AutomatedConsumerFactory passwords(final String alicesPassword) {
        final AutomatedConsumerFactory factory = new AutomatedConsumerFactory();
        factory.put("alice", alicesPassword.toCharArray());
        return factory;
    }

    private Path config(final String secure) throws Exception {
        final Path jm = Files.createDirectories(fDir.resolve("jm" + secure));
        final Path config = fDir.resolve("level3" + secure + ".json");
        Files.write(config, new String(Files.readAllBytes(Path.of("examples/041_jobmanager_level2.json")), StandardCharsets.UTF_8)
                .replace("/tmp/jmsec", jm.toString()).replace("/tmp/root", fDir.toString())
                .replace("27357", Integer.toString(freePort()))
                .replace("\"securityLevel\": \"2\"", "\"securityLevel\": \"3\"")
                .replace("\"usingSecureCommunication\": \"false\"", "\"usingSecureCommunication\": \"" + secure + "\"")
                .getBytes(StandardCharsets.UTF_8));
        return config;
    }

    private Process start(final String secure, final String property, final String... args) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.rmi.server.hostname=127.0.0.1",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
                "--add-exports", "java.base/sun.net.dns=ALL-UNNAMED",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED"));
        final Path config = config(secure);
        if (property != null) {
            command.add(property);
        }
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), JobManagerService.class.getName(),
                                     fDir.toString(), config.resolveSibling("jm" + secure).toString(),
                                     "-c", config.toString()));
        command.addAll(Arrays.asList(args));
        final Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(fDir.resolve("jm.log").toFile()).start();
        fProcesses.add(p);
        return p;
    }

    private JobManagerProxy awaitJobManager(final int registryPort) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (true) {
            try {
                return ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                        .lookup("default_jobmanager")).getJobManagerProxy();
            } catch (java.rmi.RemoteException | java.rmi.NotBoundException notYet) {
                assertTrue(System.nanoTime() < end, "the job manager binds its name; log: " + log());
                Thread.sleep(500);
            }
        }
    }

    private String log() throws Exception {
        final Path path = fDir.resolve("jm.log");
        return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
