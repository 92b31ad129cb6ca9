package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * An implementation of a concurrent job.
 */
public class ConcurrentJobImpl extends SimultaneousTasksJobImpl {
    // Constructor ----------------------------

    /**
     * Class constructor.
     *
     * @param id   the identifier of the job
     * @param name the name of the job
     */
    public ConcurrentJobImpl(int id,
                             String name) {
        super(id, name);
    }

    /**
     * {@inheritDoc}
     */
    protected MJSException oneTaskOnlyException() {
        // For this job type, breaking the one-task rule is reported as
        // ConcurrentJobSingleTaskException.
        return new ConcurrentJobSingleTaskException();
    }

    /**
     * {@inheritDoc}
     */
    public String workUnitTypeForPrinting() {
        return "concurrent job";
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRerunnable() {
        // The job counts as rerunnable only when fMATLABExecutionMode is 0.
        return (fMATLABExecutionMode == 0);
    }
}
