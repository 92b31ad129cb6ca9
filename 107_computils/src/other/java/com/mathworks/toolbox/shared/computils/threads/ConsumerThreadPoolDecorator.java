/*
 * Passes task submission and shutdown straight to a wrapped ConsumerThreadPool, so a subclass can
 * override either method to add behaviour around the delegate.
 */
package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

/**
 * A <code>ConsumerThreadPool</code> that forwards all operations to the decorated <code>ConsumerThreadPool</code>.
 * 
 *
 */
public class ConsumerThreadPoolDecorator implements ConsumerThreadPool{

    private final ConsumerThreadPool fDelegate;
    
    public ConsumerThreadPoolDecorator(final ConsumerThreadPool delegate) {
        fDelegate = delegate;
    }
    
    @Override
    public void addTask(ExceptionThrowingRunnable task) {
        fDelegate.addTask(task);
    }
    

    @Override
    public void stop(final ExceptionThrowingRunnable finalTask) {
        // The delegate alone decides what stop waits for and how the final task runs.
        fDelegate.stop(finalTask);
    }
    
}
