package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

/**
 * <p>Implementation which takes tasks and calls them asynchronously. 
 * <p><b>Memory consistency effects</b>: Actions in the current thread prior to calling <code>addTask</code>
 * <i>happen-before</i> actions in addTask thread, which <i>happen-before</i> those in the executed task.  
 *
 */
public interface ConsumerThreadPool {

    /**
     * Adds a task to the pool queue.
     * @param task
     */
    public void addTask(ExceptionThrowingRunnable task);

    /**
     * Stops taking any further tasks, lets the submitted tasks finish and then runs the final task.
     * @param finalTask the task that should be run to shutdown and clean up
     */
    public void stop(ExceptionThrowingRunnable finalTask) ;

}
