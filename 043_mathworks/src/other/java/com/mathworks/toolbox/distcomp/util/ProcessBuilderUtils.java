package com.mathworks.toolbox.distcomp.util;

import java.io.IOException;

/**
 * Utility class that will acquire a handle to a started Process, retrying
 * the given number of times with the specified sleep value on failure.
 */
public class ProcessBuilderUtils {
    /**
     * Helper code
     * 
     * @internal
     */
    public static interface Delayer {
        public void delay() throws InterruptedException;
    }
    
    /**
     * null delayer
     * 
     * @internal
     */
    private static class NullDelayer implements Delayer {
        public void delay() throws InterruptedException {}
    }
    
    private ProcessBuilderUtils() {
        // not used
    }

    
    /**
     * Returns a delayer that does not wait, leaving only the retry sleep.
     */
    public static ProcessBuilderUtils.Delayer nullDelayer() {
        return new NullDelayer();
    }
    
    /**
     * retryCount is the total number of attempts. With 3, start is tried up to three times with
     * retryDelayInMillis between failures. A value of 0 or 1 still allows one attempt. Only
     * IOException is retried.
     */
    public static Process createProcessFromBuilderWithRetry(ProcessBuilder builder,
                                                            ProcessBuilderUtils.Delayer delayer,
                                                            int retryCount,
                                                            int retryDelayInMillis) throws IOException, InterruptedException {
        int numTries = retryCount;
        
        while (true) {
            try {
                // The delayer runs before every attempt, including the first.
                delayer.delay();
                return builder.start();
            } catch (IOException e) {
                numTries--;
                if (numTries <= 0) {
                    throw e;
                }
                Thread.sleep(retryDelayInMillis);
            }
        }
    }
}
