package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmInterruptedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single worker thread waits on submitted futures one at a time in submission order, so a slow
 * future delays the callbacks of every future queued behind it.
 */
public final class FutureWaiter {

    private static final long GET_TIMEOUT_SECONDS = 60L;

    private final AtomicBoolean fShouldQuit = new AtomicBoolean(false);
    private final ThreadPoolExecutor fThreadPool;
    
    public static class WaitResult<T> {
        private final T fResult;
        private final Exception fCaughtException;
        private final boolean fIsInterrupted;

        WaitResult(T result, Exception caughtException, boolean isInterrupted) {
            fResult = result;
            fCaughtException = caughtException;
            fIsInterrupted = isInterrupted;
        }
        
        /**
         * Success means only that no exception was caught; the result can still be null for a
         * future that returned null.
         */
        public boolean isSuccessful() { return (fCaughtException == null); }
        public boolean isInterrupted() { return fIsInterrupted; }
        public T getResult() { return fResult; }
        public Exception getCaughtException() { return fCaughtException; }
        
        @Override
        public String toString() {
            return "WaitResult{" + ((isSuccessful() ? "result: " + fResult : "exception: " + fCaughtException)) + "}";
        }
    }
    
    /**
     * Wait for the result from the given future. This will wait forever.
     * 
     * @param future - the future to wait for.
     * @return A WaitResult class.
     */
    public static <T> WaitResult<T> waitForFuture(FutureResult<T> future) {
        T result = null;
        Exception caughtException = null;
        boolean isInterrupted = false;
        
        try {
            boolean done = false;
            // get() is polled with a 60-second timeout only so a log line appears while waiting;
            // the loop never gives up.
            while (!done) {
                try {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter about to invoke get() on " + future);
                    result = future.get(GET_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    done = true;
                } 
                catch (TimeoutException te) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter still waiting for get() on " + future);
                }
            }
        }
        catch (MvmExecutionException ee) {
            MvmException mvmCause = ee.getMvmCause();
            // Prefer the MVM cause when one is attached; otherwise keep the wrapper.
            caughtException = (mvmCause != null) ? mvmCause : ee;
        } catch (MvmCancellationException ce) {
            MvmInterruptedException mvmCause = ce.getMvmCause();
            caughtException = (mvmCause != null) ? mvmCause : ce;
        } catch (CancellationException ce) {
            // The future was cancelled before or while waiting on it.
            caughtException = ce;
        } catch (InterruptedException ie) { 
            caughtException = ie;
            // Only this branch marks the result as interrupted.
            isInterrupted = true;
            
            // Restore the interrupted status of this thread
            Thread.currentThread().interrupt();
        } catch (RuntimeException re) {
            // Unchecked exceptions and errors are logged and rethrown instead of being returned in
            // the WaitResult.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected RuntimeException.", re);
            throw re;
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected Error.", e);
            throw e;
        } finally {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter completed get() loop.");
        }
        
        return new WaitResult<T>(result, caughtException, isInterrupted);
    }
    
    /**
     * Runnable which will wait indefinitely for the future.
     * When the future completes, it will run the OnFutureCompletion method with 
     * either the result of the future or the caught exception when waiting on the future.
     *
     */
    private final class WaitTask<T> implements Runnable {
        private FutureResult<T> fFuture;
        private OnFutureCompletion<T> fToTrigger;
        
        WaitTask(final FutureResult<T> future, final OnFutureCompletion<T> toTrigger) {
            fFuture = future;
            fToTrigger = toTrigger;
        }
        
        public void run() {
            WaitResult<T> waitResult = waitForFuture(fFuture); 
            Exception caughtException = waitResult.getCaughtException();
            if (caughtException == null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter successfully completed a get() on " + fFuture);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter caught an exception during get() on " + fFuture, caughtException);
            }

            // Check our quit flag - this will have been set if we've destroyed the waiter.
            // In that case we want we just silently return.
            if (!fShouldQuit.get()) {
                // The callback runs on the single pool thread, so while it blocks no other future
                // is waited on.
                fToTrigger.run(waitResult.getResult(), caughtException);
            }
        } 
    }
    
    /** Creates an instance of FutureWaiter.
     * 
     * @param capacity - The number of objects that this FutureWaiter can hold.
     */
    public FutureWaiter(int capacity) {
        NamedThreadFactory daemonThreadFactory = NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " fThreadPool-", PackageInfo.LOGGER);
        // One thread and a queue of at most capacity tasks; capacity must be positive. With
        // capacity 10, one wait runs and ten more queue, so the twelfth call to waitAndTrigger is
        // rejected. The 100-second keep-alive has no effect because core threads do not time out
        // here.
        fThreadPool = new ThreadPoolExecutor(
                1, 1,
                100, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(capacity),
                daemonThreadFactory);
    }
    
    /**
     * Wait for the given future and then run the OnFutureCompletion's run method with the result of 
     * waiting on the future.
     * 
     * @param future - The future we are waiting on the result of.
     * @param toTrigger - A method to call once the future has completed (with the result or an execution exception).
     * @throws RejectedExecutionException - If this executor has been shutdown or if the queue has
     * reached capacity.
     */
    public <T> void waitAndTrigger(FutureResult<T> future, OnFutureCompletion<T> toTrigger) {
        
        // Submit the wait task - this will cause the wait task to run in the provided thread pool
        fThreadPool.execute(new WaitTask<T>(future, toTrigger));

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "FutureWaiter.waitAndTrigger(" + future + ", " + toTrigger + ")");
    }
    
    /**
     * Destroy this internal thread pool.
     * After destroying the FutureWaiter, calls to the waitAndTrigger method 
     * will give rise to a RejectedExecutionException.
     */
    public void destroy() {
        // The flag is set before shutdownNow so a wait interrupted by the shutdown does not
        // trigger its callback. Tasks still queued are dropped and their callbacks never run.
        boolean shouldQuit = fShouldQuit.getAndSet(true);
        assert !shouldQuit : "FutureWaiter destroyed multiple times.";
        fThreadPool.shutdownNow();
    }
    
    public static interface OnFutureCompletion<T> {
        /**
         * Method to be called by the FutureWaiter on a successfully completed future or 
         * after an ExecutionException is encountered (described by the caughtException).
         * @param result - The result of waiting on a successful future - null if an exception is encountered.
         * @param caughtException - The exception thrown while waiting on the future - null 
         * if the future completes successfully
         */
        public void run(T result, Exception caughtException);
    }


}
