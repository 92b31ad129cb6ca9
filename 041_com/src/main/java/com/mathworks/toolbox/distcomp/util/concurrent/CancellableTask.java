package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/**
 * A task that knows how to undo its work when it is cancelled, and makes the future that runs it:
 * cancelling that future calls {@link #cancel()}. {@link CancellingExecutor} runs such tasks
 * through the futures they make.
 */
public interface CancellableTask<T> extends Callable<T> {

    /** Undoes the task's work (closes and removes what it opened). */
    void cancel();

    /** A future that runs this task and calls {@link #cancel()} when it is cancelled. */
    RunnableFuture<T> newTask();
}
