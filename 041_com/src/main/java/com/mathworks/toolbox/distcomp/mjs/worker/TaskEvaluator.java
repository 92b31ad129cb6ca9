package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;

/**
 * Evaluates tasks.
 */
public interface TaskEvaluator {

    /**
     * Submits a task for evaluation.
     * @param executionData Execution data for the task to be submitted.
     * @return A future for the submitted task.
     */
    public TaskEvaluatorFuture submit(final WorkerServiceMatlabTaskExecutionData executionData);
    
    /**
     * Hibernates this evaluator.
     */
    public void hibernate();
    
    /**
     * Shuts down this evaluator.
     */
    public void shutdown();
}
