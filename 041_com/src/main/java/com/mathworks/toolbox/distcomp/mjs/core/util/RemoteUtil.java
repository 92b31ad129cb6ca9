package com.mathworks.toolbox.distcomp.mjs.core.util;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Collection of convenience methods for common remote communication scenarios.
 */
public final class RemoteUtil {

    /**
     * Backoff unit: every retry sleep is a whole multiple of this.
     */
    private static final long DELAY_PERIOD_MILLIS = 53;

    private RemoteUtil() {
        // Intentionally empty
    }

    public interface RemoteRunnable {
        void run() throws RemoteException;
    }
    
    /**
     * Execute a remote call a single time.
     * @param caller
     *            The calling class, for logging purposes.
     * @param runnable
     *            The remote task to be run.
     * @return whether or not the remote call was successfully executed
     */
    public static boolean executeOnce(Object caller, RemoteRunnable runnable) {
        // Only RemoteException is caught. Runtime exceptions from the call propagate to the
        // caller.
        try {
            runnable.run();
            return true;
        } catch (RemoteException e) {
            JobManagerMetrics.recordNetworkError(e.getClass());
            Logger.log(DistcompLevel.ONE, caller, "Communication failure while executing remote method", e);
            return false;
        }
    }
    
    /**
     * Execute the given remote call repeatedly, without delay between attempts, until the call is successful.
     * <p>
     * This is designed for use when the call to the given runnable is essential to successfully complete.
     * <p>
     * To ensure this does not permanently hang, set a timeout using {@code executeWithRetry(caller, timeout, runnable)}.
     * See {@link #executeWithRetry(Object caller, long timeoutMillis, RemoteRunnable runnable)}
     *
     * @param caller
     *            The calling class, for logging purposes.
     * @param runnable
     *            The remote task to be run.
     */
    public static void executeWithRetry(Object caller, RemoteRunnable runnable) {
        // Retries immediately and without end on RemoteException. Each failure is counted and
        // logged.
        while (true) {
            try {
                runnable.run();
                return;
            } catch (RemoteException e) {
                JobManagerMetrics.recordNetworkError(e.getClass());
                Logger.log(DistcompLevel.ONE, caller, "Communication failure while executing remote method", e);
            }
        }
    }

    /**
     * Execute the given remote call repeatedly using an exponential backoff algorithm until the call is successful or
     * until the timeout threshold is reached
     * <p>
     * This is designed for use when the call to the given runnable must complete eventually but cannot hang forever.
     *
     * @param caller
     *            The calling class, for logging purposes.
     * @param timeoutMillis
     *            how long to keep retrying before giving up on the remote call
     * @param runnable
     *            The remote task to be run.
     * @return whether or not the remote call was executed. True if the remote call was successfully executed, false if the
     *         timeout was reached before successful execution.
     */
    public static boolean executeWithRetry(Object caller, long timeoutMillis, RemoteRunnable runnable) {
        // Absolute deadline. A timeout of zero or less still allows exactly one attempt.
        long timeoutTime = System.currentTimeMillis() + timeoutMillis;
        int numAttempts = 0;
        while (true) {
            try {
                runnable.run();
                return true;
            } catch (RemoteException e) {
                JobManagerMetrics.recordNetworkError(e.getClass());
                Logger.log(DistcompLevel.ONE, caller, "Communication failure while executing remote method", e);
            }
            // Randomized exponential backoff: after failure n the sleep is a random k in [0, 2^n)
            // times 53 ms. Example: after the third failure k is 0..7, so the sleep is 0 to 371
            // ms.
            long sleepTime = ThreadLocalRandom.current().nextLong(Math.round(StrictMath.pow(2, ++numAttempts))) * DELAY_PERIOD_MILLIS;
            long totalWaitTime = System.currentTimeMillis() + sleepTime;
            // Gives up without sleeping if waking would reach the deadline, so it returns before
            // the timeout rather than after it.
            if (totalWaitTime >= timeoutTime) {
                return false;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
                // Leave now!
                Thread.currentThread().interrupt();
                // The interrupt status is restored before failure is reported, so callers can
                // still see it.
                return false;
            }
        }
    }
}
