/*
 * Runs a callable on a background thread and, once it finishes, passes the outcome to a listener
 * on the Swing event thread, or sends a task failure to the exception handler.
 */
package com.mathworks.wizard.worker;

import com.mathworks.install_task.ExceptionHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

final class WorkerImpl<T> extends SwingWorker<T, Object> implements Worker<T> {

    private final Callable<T> task;
    private final WorkerListener<T> workerListener;
    private final ExceptionHandler exceptionHandler;

    WorkerImpl(Callable<T> task, WorkerListener<T> workerListener, ExceptionHandler exceptionHandler) {

        this.task = task;
        this.workerListener = workerListener;
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    protected T doInBackground() throws Exception {

        // Any exception thrown here is kept by SwingWorker and comes back later from get() wrapped
        // in an ExecutionException.
        return this.task.call();
    }

    @Override
    protected void done() {

        // Cancellation is checked before get(), because get() on a cancelled worker throws
        // CancellationException, which is not caught below.
        if (isCancelled()) {
            workerListener.cancelled();
        }
        else {
            try {
                workerListener.done(get());
            } catch (InterruptedException e) {
                workerListener.cancelled();
            } catch (ExecutionException e) {
                exceptionHandler.uncaughtException(Thread.currentThread(), e);
            }
        }
    }
}
