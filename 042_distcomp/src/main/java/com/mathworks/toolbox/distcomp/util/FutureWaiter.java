package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmInterruptedException;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A tool for running a "trigger" when a FutureResult is fulfilled or some other 
 * exception occurs.  Note that the implementation only uses a single thread.
 */
public final class FutureWaiter {

    // 1 minute
    private static final long GET_TIMEOUT_SECONDS = 60;
    
    /**
     * Trigger that runs asynchronously after the FutureResult.
     */
    public static interface OnFutureCompletion {
        
        /**
         * If the Task completed without exceptions, the result argument
         * will be set.  Otherwise, an exception will be passed into this
         * method as the 'error' argument.
         */
        void run(Object result, Exception error);
    }
    
    /**
     * Inner class so that it can read fShouldQuit and see a destroy() that happens during the
     * wait.
     */
    private final class WaitTask implements Runnable {
        private FutureResult fFuture;
        private OnFutureCompletion fToTrigger;
        
        WaitTask(FutureResult future, OnFutureCompletion toTrigger) {
            fFuture = future;
            fToTrigger = toTrigger;
        }
        
        public void run() {
            Object result = null;
            Exception error = null;
            try {
                //Wait until we have a result or an exception
                boolean done = false;
                while (!done) {
                    try { 
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter about to invoke get() on " + fFuture);

                        // Timeouts only log and retry, so this pool's single thread is held until
                        // the future completes or the thread is interrupted.
                        result = fFuture.get(GET_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        done = true;
                    } 
                    //We can wait for as long as we please.
                    catch (TimeoutException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter still waiting for get() on " + fFuture);
                    }
                }
            } 
            // Catch any MvmExceptions, and pass any useful info along.
            catch (MvmExecutionException e) {
                // Passes on the underlying MVM cause when there is one, otherwise the exception
                // itself.
                error = e.getMvmCause() != null ? e.getMvmCause() : e;
            }
            catch (MvmCancellationException e) {
                error = e.getMvmCause() != null ? e.getMvmCause() : e;
            } 
            // The future was cancelled before a result was available.
            catch (CancellationException e) {
                error = e;
            }
            // This will only happen if the FutureWaiter is shutting down.
            catch (InterruptedException e) {
                error = e;
            }
            // If we've caught a RuntimeException, let Thread capture it.
            catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected RuntimeException.", e);
                // Rethrown, so the trigger does not run for runtime exceptions or Errors.
                throw e;
            }
            // If we've caught an Error, let Thread capture it.
            catch (Error e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "FutureWaiter caught unexpected Error.", e);
                throw e;
            } finally {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter completed get() loop.");
            }
            
            // If we have an error, log it.  Otherwise, log success.
            if (error == null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter successfully completed a get() on " + fFuture);
            }
            else {
                // Wraps MVM exceptions before they reach the log and the trigger.
                error = RemoteMatlabException.maybeWrapMvmException(error);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "FutureWaiter caught an exception during get() on " + fFuture, error);
            }
            
            // If we've been destroyed, don't bother running the trigger.
            if (!fShouldQuit.get()) {
                // The trigger runs on the pool thread. destroy() during the wait suppresses it.
                fToTrigger.run(result, error);
            }
        }
    }
    
    private final AtomicBoolean fShouldQuit = new AtomicBoolean(false);
    private final ThreadPoolExecutor fThreadPool;
    
    public FutureWaiter(int queueCapacity) {
        // One thread, so waits run one after another and a slow future delays every queued one.
        // execute throws RejectedExecutionException once queueCapacity tasks are waiting, and also
        // after destroy().
        fThreadPool = new ThreadPoolExecutor(1, 1, 100 /* linger */, TimeUnit.SECONDS, 
                new LinkedBlockingQueue<Runnable>(queueCapacity));
    }
    
    public void waitAndTrigger(FutureResult future, OnFutureCompletion toTrigger) {
        fThreadPool.execute(new WaitTask(future, toTrigger));
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "FutureWaiter.waitAndTrigger(" + future + ", " + toTrigger + ")");
    }
    
    public void destroy() {
        // Get the current quit state, and set it.
        boolean wasQuitting = fShouldQuit.getAndSet(true);
        
        // The assert is checked only with assertions enabled. getAndSet has already marked the
        // waiter as quitting either way.
        assert (!wasQuitting) : "FutureWaiter destroyed multiple times.";
        
        // Cancel all the pending jobs and wind up the ThreadPool.
        fThreadPool.shutdownNow();
    }
}
