package com.mathworks.toolbox.distcomp.mjs.core.util;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Utility class for helping with the execution of remote methods.
 */
public final class RemoteUtil {

	/**
	 * The back-off unit. Each sleep is a random whole multiple of this period.
	 */
	private static final long DELAY_PERIOD_MILLIS = 53L;

	private RemoteUtil() {
	}

	/**
	 * Executes the provided remote runnable once and only once and returns whether it could be
	 * executed successfully or not.
	 *
	 * @param dest The destination of the call - used for logging purposes only.
	 * @param runnable The remote runnable to execute.
	 * @return Whether the runnable could be executed successfully, or not.
	 */
	public static boolean executeOnce(final Object dest, final RemoteRunnable runnable) {
		try {
			runnable.run();
			return true;
		} catch (RemoteException e) {
			Logger.log(DistcompLevel.ONE, dest, "Communication failure while executing remote method", e);
			return false;
		}
	}

	/**
	 * Executes the provided remote runnable until it executes successfully.
	 *
	 * @param dest The destination of the call - used for logging purposes only.
	 * @param runnable The remote runnable to execute.
	 */
	public static void executeWithRetry(final Object dest, final RemoteRunnable runnable) {
		boolean retry;
		// There is no limit and no delay. It only returns once the runnable completes without a
		// RemoteException.
		do {
			retry = false;
			try {
				runnable.run();
			} catch (RemoteException e) {
				Logger.log(DistcompLevel.ONE, dest, "Communication failure while executing remote method", e);
				retry = true;
			}
		} while (retry);
	}

	/**
	 * Executes the provided runnable in a retry loop until either it is successful or the specified
	 * timeout elapses.
	 *
	 * @param dest The destination of the call - used for logging purposes only.
	 * @param timeoutMillis The maximum time to spend attempting to run the provided runnable.
	 * @param runnable The remote runnable to execute.
	 * @return Whether the runnable was successful of not.
	 */
	public static boolean executeWithRetry(final Object dest, final long timeoutMillis,
			final RemoteRunnable runnable) {
		// Execute with timeout
		final long endTimeMillis = System.currentTimeMillis() + timeoutMillis;

		int tries = 0;
		boolean succeeded = false;
		boolean retry;
		do {
			retry = false;
			try {
				runnable.run();
				succeeded = true;
			} catch (RemoteException e) {
				tries += 1;
				Logger.log(DistcompLevel.ONE, dest, "Communication failure while executing remote method", e);
				retry = true;
				// The delay is a random value in [0, 2^tries) times 53. For example, on try 3 it
				// is 0..7 × 53, which is 0..371 ms, and zero is possible.
				final long delayMillis =
						ThreadLocalRandom.current().nextLong(Math.round(StrictMath.pow(2, tries))) * DELAY_PERIOD_MILLIS;
				// The loop stops as soon as the next sleep would reach the deadline. It can
				// therefore give up before the timeout has fully passed, and a timeout of zero or
				// less allows a single attempt.
				if (System.currentTimeMillis() + delayMillis < endTimeMillis) {
					try {
						// Back-off before trying again, pausing for a random delay from an exponentially growing range
						Thread.sleep(delayMillis);
					} catch (InterruptedException ie) {
						// The interrupt flag is restored and retrying stops, so the method returns
						// false.
						Thread.currentThread().interrupt();
						retry = false;
					}
				} else {
					// Timed out
					retry = false;
				}
			}
		} while (retry);

		return succeeded;
	}

	/**
	 * Interface for notion of a remote runnable which can throw a {@code RemoteException}.
	 */
	public interface RemoteRunnable {

		/**
		 * Runs the remote method.
		 *
		 * @throws RemoteException if an exception occurs.
		 */
		void run() throws RemoteException;
	}
}
