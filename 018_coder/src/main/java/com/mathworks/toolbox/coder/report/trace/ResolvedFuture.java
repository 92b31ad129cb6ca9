/*
 * Wraps an already computed value as a Future. The supplier runs once, synchronously, inside the
 * constructor, and any exception it throws is kept and rethrown, wrapped, from every get call. The
 * future always reports done and never cancelled, and cancel has no effect.
 */
package com.mathworks.toolbox.coder.report.trace;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Future} whose value is calculated immediately upon construction.
 */
final class ResolvedFuture<T> implements Future<T> {
    private final T fResult;
    private final ExecutionException fExecutionException;

    /**
     * Constructor.
     *
     * @param supplier Supplier whose result will be returned by {@link #get()} and similar functions.
     */
    public ResolvedFuture(Callable<T> supplier) {
        T result = null;
        ExecutionException exception = null;
        try {
            result = supplier.call();
        } catch (Exception e) {
            // Checked and unchecked exceptions are both captured; an Error is not an Exception and
            // leaves the constructor.
            exception = new ExecutionException(e);
        }
        fExecutionException = exception;
        fResult = result;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (fExecutionException != null) {
            // The same ExecutionException instance is thrown on every call.
            throw fExecutionException;
        }
        return fResult;
    }

    @Override
    public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is ignored because the value already exists, so no TimeoutException is ever
        // thrown.
        return get();
    }
}
