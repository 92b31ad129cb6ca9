/*
 * Combines several wrapper factories into one by applying each in turn, so a task passes through
 * every registered wrapper. The deque keeps insertion order, and its weakly consistent iterator
 * lets add and remove run from other threads while a wrap is iterating.
 */
package com.mathworks.toolbox.shared.computils.threads.executionwrappers;

import com.mathworks.toolbox.shared.computils.threads.ExecutionWrapperFactory;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Simple class for wrapping a list of ExecutionWrapperFactory wrappers
 */

public class ExecutionWrapperFactoryList implements ExecutionWrapperFactory {

    private final Collection<ExecutionWrapperFactory> fWrapperList = new LinkedBlockingDeque<ExecutionWrapperFactory>(); 
    
    public void add(ExecutionWrapperFactory wrapper) {
        fWrapperList.add(wrapper);
    }
    
    public void remove(ExecutionWrapperFactory wrapper) {
        fWrapperList.remove(wrapper);
    }
    
    /**
     * Chain on the wrappers, in the order they're added
     */ 
    @Override
    public Runnable wrap(Runnable runnable, Thread submittingThread) {
        Runnable chainedRunnable = runnable;
        
        // Each factory wraps the result of the previous one, so the factory added last ends up
        // outermost. With factories A then B, the result is B(A(task)).
        for (ExecutionWrapperFactory f : fWrapperList) {
            chainedRunnable = f.wrap(chainedRunnable, submittingThread);
        }
        
        return chainedRunnable;
    }

    @Override
    public <T> Callable<T> wrap(Callable<T> callable, Thread submittingThread) {
        Callable<T> chainedCallable = callable;
        
        // Uses the same order as for runnables. An empty list returns the callable unchanged.
        for (ExecutionWrapperFactory f : fWrapperList) {            
            chainedCallable = f.wrap(chainedCallable, submittingThread);
        }
        
        return chainedCallable;
    }   
}
