/*
 * Runs a Callable or ExceptionThrowingRunnable on the MATLAB thread, blocks until it finishes, and
 * turns its failures into ProjectException. Each public entry wraps the work in a FutureTask. It
 * runs the task inline when already on the MATLAB thread, or queues it for when MATLAB is ready or
 * idle. It then hands the task to process, which maps the result and any errors. While an
 * exception is set through setException, each job wrapped during that time throws it instead of
 * running.
 */
package com.mathworks.toolbox.slproject.project.matlab;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MatlabOperationCancelledException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Runs work on the MATLAB thread and converts its failures into project exceptions.
 */
public class CurrentMatlab {

    /**
     * Cause messages that process reports as a cancelled operation rather than as a MATLAB error;
     * matching is exact and case-sensitive.
     */
    private static final Collection<String> DBQUIT_MESSAGES = Arrays.asList("std::exception",
                                                                            "Unknown exception",
                                                                            "DebugQuitException");

    // When set, every submitted job throws this exception instead of running
    private static volatile Exception sException = null;

    private CurrentMatlab() {}

    /**
     * Returns a handle for try-with-resources whose close sets the shortcut back to null, not to
     * any exception that was set earlier.
     */
    public static AutoCloseable setException(Exception e) {
        sException = e;
        return new AutoCloseable() {
            @Override
            public void close() throws Exception {
                sException = null;
            }
        };
    }

    private static <T> Callable<T> wrapWithExceptionShortcut(final Callable<T> callable) {
        // The field is read once, at wrap time, so a later change does not affect a job already
        // created; the thrown exception reaches process wrapped in ExecutionException, like a real
        // failure.
        final Exception e = sException;
        return e == null ? callable : new Callable<T>() {
            @Override
            public T call() throws Exception {
                throw e;
            }
        };
    }

    public static <T> T invokeAndWait(Callable<T> callable) throws ProjectException {
        RunnableFuture<T> job = new FutureTask<>(wrapWithExceptionShortcut(callable));
        // Off the MATLAB thread the job is queued, and process then blocks in get until it has
        // run.
        if (NativeMatlab.nativeIsMatlabThread()) {
            job.run();
        } else {
            Matlab.whenMatlabReady(job);
        }
        return process(job);
    }

    /**
     * Example: a cause with message Unknown exception becomes MatlabOperationCancelledException,
     * as do cancellation and interruption. Any other failure becomes CoreProjectException with ID
     * MATLAB.ExceptionThrown and the message of the cause.
     */
    private static <T> T process(RunnableFuture<T> job) throws ProjectException {
        try {
            return job.get();
        } catch (ExecutionException e) {
            String msg = e.getCause().getMessage();
            if (DBQUIT_MESSAGES.contains(msg)) {
                throw createCancelledException(e); 
            }
            throw createException(msg, e);
        } catch (CancellationException | InterruptedException e) {
            throw createCancelledException(e);
        } catch (Exception e) {
            throw createException(e.getMessage(), e);
        }
    }

    public static <T> T invokeAndWaitWhenMatlabIdle(Callable<T> callable) throws ProjectException {
        RunnableFuture<T> job = new FutureTask<>(wrapWithExceptionShortcut(callable));
        if (NativeMatlab.nativeIsMatlabThread()) {
            job.run();
        } else {
            Matlab.whenMatlabIdle(job);
        }
        return process(job);
    }

    /**
     * Adapts the runnable to a Callable that returns null, so it shares the Callable path and its
     * error mapping; the idle variant below does the same.
     */
    public static void invokeAndWait(final ExceptionThrowingRunnable runnable) throws ProjectException {
        invokeAndWait(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runnable.run();
                return null;
            }
        });
    }

    public static void invokeAndWaitWhenMatlabIdle(final ExceptionThrowingRunnable runnable) throws ProjectException {
        invokeAndWaitWhenMatlabIdle(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runnable.run();
                return null;
            }
        });
    }

    private static ProjectException createException(String msg, Throwable cause) {
        return new CoreProjectException("MATLAB.ExceptionThrown", msg, cause);
    }

    private static ProjectException createCancelledException(Exception e) {
        return new MatlabOperationCancelledException(e);
    }
}
