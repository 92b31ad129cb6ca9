package com.mathworks.toolbox.shared.computils.threads.executionwrappers;

import com.mathworks.toolbox.shared.computils.threads.ExecutionWrapperFactory;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.util.concurrent.Callable;

/**
 * The simplest Execution Wrapper Factory - which just 'wraps' the Runnable or Callable back onto itself
 */

public class NullExecutionWrapperFactory implements ExecutionWrapperFactory {
    
    /**
     * Pass-through: returns the same instance, so wrapping adds no behaviour or cost.
     */
    public Runnable wrap(Runnable runnable, Thread submittingThread) {
        return runnable;
    }

    @Override
    public <T> Callable<T> wrap(Callable<T> callable, Thread thread) {
        return callable;
    }
    
    /**
     * Gives the executor a factory that leaves submitted tasks as they are.
     */
    public static void install(WrappingExecutorService executor) { 
        executor.set(new NullExecutionWrapperFactory());
    }
}
