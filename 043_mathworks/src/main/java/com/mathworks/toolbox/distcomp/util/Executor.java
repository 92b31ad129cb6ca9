package com.mathworks.toolbox.distcomp.util;

/**
 * Interface that allows you to execute Runnables asynchronously.
 */
public interface Executor
{
    /**
     * Executes the given Runnable sometime in the near future.
     *
     * @param aRunnable 
     *
     * @throws ExecutorDestroyedException if the Executor was destroyed after 
     *  this thread blocked, but before it obtained the lock.
     */
    public void execute(final Runnable aRunnable)
        throws ExecutorDestroyedException;
    
    /**
     * Destroys the Executor, so that all threads blocking on the executor
     *      or future calls to execute a Runnable will 
     *      be unblocked with an ExecutorDestroyedException and the Executor
     *      will be able to be reclaimed.
     */
    public void destroy();
    
    /**
     * Exception thrown when an Executor is being destroyed.
     */
    public static class ExecutorDestroyedException extends InterruptedException
    {
    }
}
