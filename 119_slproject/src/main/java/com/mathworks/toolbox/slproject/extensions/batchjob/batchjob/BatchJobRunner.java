package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;

/**
 * Runner for batch jobs.
 */
public interface BatchJobRunner {

    /**
     * Run the batch job defined by the given definition.
     * @param definition the definition of the batch job
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException if a MATLAB-level error occurs
     */
    public void run(BatchJobDefinition definition) throws ProjectException;

    /**
     * Listeners receive progress callbacks from runs started after they are added.
     */
    public void addListener(BatchJobListener listener);

    public void removeListener(BatchJobListener listener);

    /**
     * Triggering this asks a running job to stop. MatlabBatchJobRunner resets it at the start of
     * every run, so a trigger made before a run is discarded.
     */
    public TriggerablePollTerminator getTerminator();
}
