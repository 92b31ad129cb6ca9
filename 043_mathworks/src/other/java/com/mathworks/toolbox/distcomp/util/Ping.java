/*
 * Checks whether a host name resolves and whether the host answers a reachability probe, using one
 * static Pinger shared by every caller. The shared pinger starts as InetAddress.isReachable with a
 * five-second timeout. On Windows, getNumberOfMaximumConcurrentRequests tries the system ping
 * command against the loopback address and installs it as the shared pinger if the attempt throws
 * nothing. Callers therefore need to call that method before checkIfHostIsPingable to get the
 * command pinger. The limit it returns is 64 off Windows, 32 with the command pinger and 8 when
 * the Java pinger stays in use.
 */
package com.mathworks.toolbox.distcomp.util;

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

public class Ping {
    
    private static final int GLOBAL_MAXIMUM_CONCURRENT_REQUESTS         = 64;
    private static final int WINDOWS_MAXIMUM_CONCURRENT_REQUESTS        = 32;
    private static final int WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS    = 8;
    
    private static final int JAVA_PINGER_TIMEOUT_MILLIS                 = 5000;
    private static final int WINDOWS_PINGER_TIMEOUT_MILLIS              = 2000;
    
    /**
     * Replaced only by getNumberOfMaximumConcurrentRequests on Windows; read by
     * checkIfHostIsPingable on every call.
     */
    private static Pinger sPinger = getJavaPinger();
   
    public static class AddressUnreachableException extends Exception {
        AddressUnreachableException(String message) {
            super(message);
        }
    }

    interface Pinger {
        public boolean ping(String hostname) throws IOException;
    }
    
    /**
     * Figure out how many ping requests may run concurrently. On Windows, switches
     * to the system ping command if it works.
     */
    public static int getNumberOfMaximumConcurrentRequests() {
        if (!PlatformInfo.isWindows()) {
            return GLOBAL_MAXIMUM_CONCURRENT_REQUESTS;
        }
        
        //Reinitialize pinger if running on windows:
        
        try {
            Pinger pinger = getWindowsPinger();
            // The boolean result is ignored; only an exception rejects the command pinger, so a
            // false reply still installs it.
            pinger.ping("127.0.0.1");
            
            sPinger = pinger;
            
            return WINDOWS_MAXIMUM_CONCURRENT_REQUESTS;
        } catch (Exception e) {
            return WINDOWS_MAXIMUM_CONCURRENT_TCP_REQUESTS;
        }
    }   

    /**
     * Only resolution is tested: UnknownHostException propagates and the resolved address is
     * discarded.
     */
    public static void checkIfHostIsResolvable(String hostname) throws UnknownHostException {
        InetAddress.getByName(hostname);
    }

    public static void checkIfHostIsPingable(String hostname) throws AddressUnreachableException, IOException {

        // A false reply becomes AddressUnreachableException, while IOExceptions from the pinger
        // propagate unchanged.
        if (!sPinger.ping(hostname)) {
            final String msg = "Cannot reach host " + hostname;
            throw new AddressUnreachableException(msg);
        }
    }
    
    private static Pinger getJavaPinger() {
        return new Pinger() {
            public boolean ping(String hostname) throws IOException {
                InetAddress address = InetAddress.getByName(hostname);
                return address.isReachable(JAVA_PINGER_TIMEOUT_MILLIS);
            }
        };
    }
    
    private static Pinger getWindowsPinger() {
        return new Pinger() {
            private static final int MAXIMUM_OUTPUT_SIZE = 8192;
            
            public boolean ping(String hostname) throws IOException {
                // Sends one echo request (-n 1) and waits up to WINDOWS_PINGER_TIMEOUT_MILLIS (-w)
                // for a reply.
                ProcessBuilder processBuilder = new ProcessBuilder("ping",
                                                                   "-n", "1",
                                                                   "-w", Integer.toString(WINDOWS_PINGER_TIMEOUT_MILLIS),
                                                                   hostname);
                // Merging stderr into stdout leaves a single pipe to handle.
                processBuilder.redirectErrorStream(true);
                final Process process = processBuilder.start();
                // The output is never read; the stream exists only so it can be closed in the
                // finally block.
                BufferedInputStream pingStream = new BufferedInputStream(process.getInputStream(),
                                                                         MAXIMUM_OUTPUT_SIZE);
                
                // Wait for ping to terminate, with a timeout.
                Callable<Integer> pingThread = new Callable<Integer>() {
                    public Integer call() throws InterruptedException {
                        return process.waitFor();
                    }
                };
                ExecutorService pool = Executors.newSingleThreadExecutor();
                Future<Integer> pingFuture = pool.submit(pingThread);
                try {
                    // Allows twice the ping timeout, 4000 ms, for the process to exit; success
                    // means an exit code of 0.
                    return pingFuture.get(WINDOWS_PINGER_TIMEOUT_MILLIS * 2, TimeUnit.MILLISECONDS) == 0;
                } catch (Exception e) {
                    // A timeout, an interruption or a failure inside the task is rethrown as an
                    // IOException carrying the original cause.
                    throw (IOException)new IOException().initCause(e);
                } finally {
                    pingStream.close();
                    // Destroying the process ends a ping still running after a timeout; shutdown
                    // then lets the pool thread finish once waitFor returns.
                    process.destroy();
                    pool.shutdown();
                }
            }
        };
    }
}
