package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.control.Log;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.activation.ActivationSystem;
import java.util.logging.Level;

public class ActivationSystemFinder {

    private final String fHost;
    private final int fPort;

    private static final Object MDCS_NOT_FOUND_CAUSE = "MDCS_NOT_FOUND_CAUSE";
    private static final Object MDCS_NOT_FOUND = "MDCS_NOT_FOUND";

    /**
     *
     * @param host Host on which to look up the activation system
     * @param port Port to use for resolving activation system
     */
    public ActivationSystemFinder(final String host, final int port) {
        // A null host becomes empty, and any port of zero or below falls back to 1098.
        fHost = host == null ? "" : host;
        fPort = port <= 0 ? 1098 : port;
    }

    public ActivationSystem findSystemTryOnce() {
        ActivationSystem aSystem = null;

        // With host "h" and port 1098 this is "//h:1098/java.rmi.activation.ActivationSystem".
        final String url =
                "//" + fHost + ":" + fPort + "/" + ActivationSystem.class.getName();
        try {
            Log.LOGGER.log(Level.WARNING, fHost + " resolves to: " + InetAddress.getByName(fHost).toString() + ". About to lookup: " + url);
            aSystem = (ActivationSystem) Naming.lookup(url);
        } catch (Exception e) {
            // Any failure, including host resolution or the cast, is logged and yields null.
            Log.LOGGER.log(Level.WARNING, "Failed to find ActivationSystem at " + url, e);
        }
        return aSystem;
    }


    /**
     * @return  The active {@code ActivationSystem}, or {@code null} if it can't
     *          be found within 60 seconds, trying every 5 seconds.
     */
    public ActivationSystem findSystemTryManyTimes() {
        ActivationSystem aSystem = null;
        final long startTimeTryMany = System.currentTimeMillis();
        // The loop stops once another 5 s wait would pass 60 s, so with fast lookups attempts
        // start near 0, 5, ..., 55 s.
        long timeSpentTryingMillis = 0;
        // Attempt to use ActivationSystem a number of times. Give up if we run out of time
        // waiting for the ActivationSystem to come up.
        while (aSystem == null && timeSpentTryingMillis + 5000L <= 60000L) {
            // Sleep only between attempts, so the first lookup runs at once.
            if (timeSpentTryingMillis > 0) {
                // On interrupt the flag is restored for callers and the loop ends, returning null.
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    /* we were asked to stop */
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            aSystem = findSystemTryOnce();
            timeSpentTryingMillis = System.currentTimeMillis() - startTimeTryMany;
        }
        return aSystem;
    }

    public ActivationSystem verifySystemTryManyTimes() throws DistcompDiagnosticException {
        ActivationSystem result = findSystemTryManyTimes();
        if (result == null) {
            // Turns the null result into an exception that carries host and port.
            throw getNotFoundException();
        }
        return result;
    }

    public ActivationSystem verifySystemTryOnce() throws DistcompDiagnosticException {
        ActivationSystem result = findSystemTryOnce();
        if (result == null) {
            throw getNotFoundException();
        }
        return result;
    }

    private DistcompDiagnosticException getNotFoundException() {
        return new DistcompNotFoundException(fHost, fPort);
    }

    private static class DistcompNotFoundException extends DistcompDiagnosticException {
        public DistcompNotFoundException(String host, int port) {
            super(new DistcompDiagnosticException(null, MDCS_NOT_FOUND_CAUSE), MDCS_NOT_FOUND, host, port);
        }
    }


}
