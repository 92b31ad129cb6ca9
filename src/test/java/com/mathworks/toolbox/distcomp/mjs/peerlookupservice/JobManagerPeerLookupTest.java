package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.mjs.test.TwoWayCommTester;

/**
 * Job: a lookup of the job managers on this machine returns the running one. As the cluster daemon
 * starts them (examples/040_peerlookup.jsh): the Jini lookup service on loopback, the job manager from
 * its configuration file, which registers there, and the peer lookup service in front of it; a client's
 * lookup through the peer lookup service returns the job manager, which answers. Runs in its own process:
 * the services need the activation stand-in.
 */
class JobManagerPeerLookupTest {

    private static final String JM = "com.mathworks.toolbox.distcomp.mjs.jobmanager.";

    @Test
    void theRunningJobManagerIsFoundThroughThePeerLookupService(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=" + System.getProperty("java.library.path"), "-Djava.rmi.server.hostname=127.0.0.1",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.net.dns=ALL-UNNAMED",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Daemon.class.getName(), dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out"));
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("found [JobManagerProxy [name=default_jobmanager, host=127.0.0.1]], answers true"), out);
    }

    /** Plays the cluster daemon with the example's configuration files, on ports and folders of its own. */
    public static final class Daemon {
        public static void main(String[] args) throws Exception {
            // the services' threads would keep the process up after a failure: it ends the process, printed
            Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> {
                failure.printStackTrace(System.out);
                System.exit(1);
            });
            final String dir = args[0];
            final int lookupPort = freePort();
            final int peerLookupPort = freePort();
            java.lang.reflect.Constructor<?> reggie = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                    .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
            reggie.setAccessible(true);
            reggie.newInstance(new String[] {"examples/040_lookup.config",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + lookupPort}, null);
            final Class<?> activationID = Class.forName("java.rmi.activation.ActivationID");
            final String[] config = {"examples/041_jobmanager.config", JM + "lookupPort=" + lookupPort};
            final String[] folders = {"matlabroot", "persistenceDirectory", "logDirectory", "securityDir",
                "databaseDirectory", "jobHistoryDirectory", "scriptRoot"};
            final String[] configArgs = Arrays.copyOf(config, config.length + folders.length + 1);
            for (int i = 0; i < folders.length; i++) {
                configArgs[config.length + i] = JM + folders[i] + "=\"" + dir + "\"";
            }
            configArgs[configArgs.length - 1] = JM + "SPFLogFile=\"" + dir + "/spf.log\"";
            JobManagerService.class.getConstructor(activationID, MarshalledObject.class)
                    .newInstance(null, new MarshalledObject<>(configArgs));
            ActivatablePeerLookupService.class.getConstructor(activationID, MarshalledObject.class)
                    .newInstance(null, new MarshalledObject<>(new String[] {"ENABLED", "true", "HOSTNAME", "127.0.0.1",
                        "PORT", Integer.toString(peerLookupPort), "LOOKUPURL", "localhost:" + lookupPort, "SECURE", "false"}));
            Object[] found = new PeerLookupAccessor(new InetSocketAddress("127.0.0.1", peerLookupPort), false)
                    .getJobManagers("default_jobmanager");
            System.out.println("found " + Arrays.toString(found) + ", answers "
                    + TwoWayCommTester.testTwoWayDataStoreCommunication((JobManagerLocal) found[0]));
            System.exit(0);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
