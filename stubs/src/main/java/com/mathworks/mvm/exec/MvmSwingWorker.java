package com.mathworks.mvm.exec;

import java.awt.EventQueue;
import java.util.concurrent.ExecutionException;

/*
 * Stand-in for the host engine's Swing helper (com.mathworks.mvm.exec.MvmSwingWorker): calls done
 * on the event thread once the request's result is ready.
 */
public abstract class MvmSwingWorker<T> {

    private final FutureResult<T> fResult;

    protected MvmSwingWorker(FutureResult<T> result) {
        fResult = result;
    }

    protected abstract void done();

    /** The request's result; done reads it once the request has run (an interrupted wait is a cancellation). */
    protected T get() throws MvmExecutionException {
        try {
            return fResult.get();
        } catch (InterruptedException e) {
            throw new MvmCancellationException(new MvmInterruptedException(String.valueOf(e.getMessage())));
        }
    }

    public void runWhenReady() {
        final Thread waiter = new Thread(() -> {
            try {
                fResult.get();
            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                // done reads the outcome
            }
            EventQueue.invokeLater(this::done);
        }, "MvmSwingWorker");
        waiter.setDaemon(true);
        waiter.start();
    }
}
