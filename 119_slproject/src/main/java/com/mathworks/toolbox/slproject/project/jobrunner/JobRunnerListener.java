package com.mathworks.toolbox.slproject.project.jobrunner;

import java.util.Collection;

/**
 * Interface for listeners to the {@link JobRunner}.
 */
public interface JobRunnerListener<T, I, R> {
    
    /**
     * The job is starting
     * @param input the container that defines the job
     * @param items the individual pieces to execute
     */
    public void initializing(T input, Collection<I> items);
    
    /**
     * A single job item is running.
     */
    public void running(I item);
    
    /**
     * A single job item is complete.
     * @param object the item
     * @param result the result created by the item operation.
     */
    public void completed(I object, R result);
    
    /**
     * The job is complete.
     */
    public void finished(R results);
}
