package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * Stand-in for the host engine's pending request result (com.mathworks.mvm.exec.FutureResult).
 */
public interface FutureResult<T> extends Future<T> {

    T get() throws InterruptedException, MvmExecutionException;

    T get(long timeout, TimeUnit unit) throws InterruptedException, MvmExecutionException, TimeoutException;

    /** Waits until the request has run, whatever its outcome. */
    default void waitForCompletion() throws InterruptedException {
        try {
            get();
        } catch (ExecutionException e) {
            // the outcome is read with get
        }
    }

    /** Runs the runnable on a thread of its own once the request has run, whatever its outcome. */
    default void runWhenDone(Runnable runnable) {
        Thread waiter = new Thread(() -> {
            try {
                waitForCompletion();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            runnable.run();
        }, "FutureResult");
        waiter.setDaemon(true);
        waiter.start();
    }

    /** Waits at most the timeout; true when the request has run. */
    default boolean waitForCompletion(long timeout, TimeUnit unit) throws InterruptedException {
        try {
            get(timeout, unit);
        } catch (TimeoutException e) {
            return false;
        } catch (ExecutionException e) {
            // the outcome is read with get
        }
        return true;
    }
}
