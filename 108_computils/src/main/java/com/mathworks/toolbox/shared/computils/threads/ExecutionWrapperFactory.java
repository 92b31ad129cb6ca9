package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Callable;

/**
 * Wraps tasks when they are submitted, given the thread that submits them.
 */
public interface ExecutionWrapperFactory {
    /**
     * parentThread is the thread that submitted the task, not the one that will run it.
     */
    Runnable wrap(Runnable runnable, Thread parentThread);

    <T> Callable<T> wrap(Callable<T> callable, Thread parentThread);
}
