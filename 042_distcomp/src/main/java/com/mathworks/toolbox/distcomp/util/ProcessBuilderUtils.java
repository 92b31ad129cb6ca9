package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;

public class ProcessBuilderUtils {
    private static class NullDelayer implements Delayer {
        public void delay() throws InterruptedException { }
    }

    /**
     * An object that can enforce, e.g., a throttle on a client
     * calling a given operation.
     *
     */
    public static interface Delayer {
        void delay() throws InterruptedException;
    }

    public static Delayer nullDelayer() {
        return new NullDelayer();
    }

    /**
     * Create a Process from the given builder, possibly retrying in case
     * of failure.
     * @param builder
     * @param delayer
     * @param maxAttempts
     * @param retryDelay
     * @return a new process object for the given builder
     * @throws InterruptedException
     */
    public static Process createProcessFromBuilderWithRetry(
            ProcessBuilder builder,
            Delayer delayer,
            int maxAttempts,
            int retryDelay) throws IOException, InterruptedException {
        int attemptsLeft = maxAttempts;
        try {
            while (true) {
                try {
                    delayer.delay();
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                           "About to call ProcessBuilder.start");
                    return builder.start();
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                           "Caught an IOException", e);
                    attemptsLeft--;
                    if (attemptsLeft <= 0) {
                        throw e;
                    }
                    Thread.sleep(retryDelay);
                }
            }
        } finally {
           PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                  "Exiting createProcessFromBuilderWithRetry");
        }
    }

    private ProcessBuilderUtils() { }
}
