package com.mathworks.toolbox.slproject.project.jobrunner;

/**
 * Interface to a mechanism that executes jobs and reports status.
 */
public interface JobRunner<T, I, R> {
    
    /**
     * Initialize the job. This should be invoked prior to {@link #run()}.
     * @param personality See the personality description in the concrete
     *                    class for details.
     */
    public void init(T personality);
    
    /**
     * Run all jobs and notify {@link JobRunnerListener}s of status changes.
     */
    public void run();
    
    /**
     * Cancel the run.
     */
    public void cancel();
    
    /**
     * Add a {@link JobRunnerListener}.
     */
    public void addListener(JobRunnerListener<T, I, R> listener);
    
    /**
     * Remove a {@link JobRunnerListener}.
     */
    public void removeListener(JobRunnerListener<T, I, R> listener);
}
