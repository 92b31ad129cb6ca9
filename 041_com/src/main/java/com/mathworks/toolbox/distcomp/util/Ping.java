package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Provides methods to verify whether a host identified by its name can be contacted
 * via a ICMP Echo Request.
 */
public class Ping
{
    /**
     * Static utility only; never instantiated.
     */
    private Ping() {}

    private static final int GLOBAL_MAXIMUM_CONCURRENT_REQUESTS = 64;
    private static final int WINDOWS_MAXIMUM_CONCURRENT_REQUESTS = 32;
    /**
     * Limit used when the Windows ping command cannot be used and the Java pinger stays in place.
     */
    private static final int WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS = 8;
    private static final int JAVA_PINGER_TIMEOUT_MILLIS = 5000;
    private static final int WINDOWS_PINGER_TIMEOUT_MILLIS = 2000;

    /**
     * Current pinger. On Windows, set to the Windows Pinger once a ping
     * was successfully carried out.
     */
    private static Pinger sPinger = getJavaPinger();

    /**
     * Gets the maximum number of concurrent "ping" requests that should be used on this host.
     * For Windows we limit the number of concurrent requests (will vary depending on whether
     * the Windows ping command works).
     * @return The maximum number of concurrent requests to use.
     */
    public static int getNumberOfMaximumConcurrentRequests() {
        // This probe also decides which pinger later checks use, so call it before pinging many
        // hosts on Windows.
        if (PlatformInfo.isWindows()) {
            try {
                // query once to work out if this machine works with our returned ping approach
                Pinger windowsPinger = getWindowsPinger();
                // Success here means the command started and ended within the timeout; its exit
                // code is not checked. Only an exception keeps the Java pinger.
                windowsPinger.ping("127.0.0.1");
                sPinger = windowsPinger;
                return WINDOWS_MAXIMUM_CONCURRENT_REQUESTS;
            } catch (Exception e) {
                return WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS;
            }
        } else {
            return GLOBAL_MAXIMUM_CONCURRENT_REQUESTS;
        }
    }

    /**
     * Check whether the host address is resolvable.
     *
     * @param host host-name as provided by the user
     * @throws UnknownHostException if the host name can't be resolved
     */
    public static void checkIfHostIsResolvable(final String host) throws UnknownHostException {
        // Only resolution is checked; the resolved address is discarded.
        InetAddress.getByName(host);
    }

    /**
     * Check whether the host address is can be contacted by the client.
     *
     * @param host host-name as provided by the user
     */
    public static void checkIfHostIsPingable(final String host) throws AddressUnreachableException, IOException {
        // A resolution failure surfaces as an IOException, not as AddressUnreachableException.
        if (!sPinger.ping(host)) {
            throw new Ping.AddressUnreachableException(host);
        }
    }

    private interface Pinger {
        boolean ping(String host) throws IOException;
    }

    public static class AddressUnreachableException extends Exception implements I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        /**
         * Private, so only Ping raises it. The message text is built from the host-specific
         * message id on every call.
         */
        private AddressUnreachableException(final String host)  {
            this.fMessageID = new mjs.UnreachableHostname(host);
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    private static Pinger getJavaPinger() {
        return new Pinger() {
            @Override
            public boolean ping(String host) throws IOException {
                // Each call may block for up to 5000 ms on an unreachable host.
                return InetAddress.getByName(host).isReachable(JAVA_PINGER_TIMEOUT_MILLIS);
            }
        };
    }

    private static Pinger getWindowsPinger() {
        return new Pinger() {
            private static final int MAXIMUM_OUTPUT_SIZE = 8192;

            @Override
            public boolean ping(final String host) throws IOException {
                // Sends one echo request and waits up to 2000 ms for the reply; exit code 0 is
                // taken as reachable.
                final ProcessBuilder pingProcess = new ProcessBuilder("ping", "-n", "1", "-w", "" + WINDOWS_PINGER_TIMEOUT_MILLIS, host);
                pingProcess.redirectErrorStream(true);
                final Process p = pingProcess.start();
                final BufferedInputStream stream = new BufferedInputStream(p.getInputStream(), MAXIMUM_OUTPUT_SIZE);
                // Waiting runs on a separate thread so the wait can be bounded by the timeout
                // below.
                Callable<Integer> waitFor = new Callable<Integer>() {
                    public Integer call() throws InterruptedException {
                        return p.waitFor();
                    }
                };
                // A new daemon executor is created per ping and shut down in finally, so no thread
                // outlives the call or blocks JVM exit.
                final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " Windows Pinger-", PackageInfo.LOGGER));
                Future<Integer> exitFuture = executor.submit(waitFor);
                try {
                    // Bounded at twice the ping timeout, 4000 ms, to allow for process start-up. A
                    // timeout or interruption is rethrown as IOException.
                    final int exitCode = exitFuture.get(WINDOWS_PINGER_TIMEOUT_MILLIS * 2, TimeUnit.MILLISECONDS);
                    return exitCode == 0;
                } catch (Exception e) {
                    throw (IOException) new IOException().initCause(e);
                } finally {
                    // Runs on every path, so a timed-out ping process is destroyed rather than
                    // left running.
                    stream.close();
                    p.destroy();
                    executor.shutdown();
                }
            }
        };
    }

}
