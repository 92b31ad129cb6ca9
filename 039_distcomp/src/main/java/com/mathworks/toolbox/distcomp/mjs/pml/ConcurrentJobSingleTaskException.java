package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;

/**
 * A JobStateException thrown when a ConcurrentJob has more than one task.
 */
public final class ConcurrentJobSingleTaskException extends JobStateException {
    // Constructor ----------------------------

    /**
     * Class constructor.
     */
    public ConcurrentJobSingleTaskException() {
    }


    // Overrides ------------------------------

    /**
     * {@inheritDoc}
     */
    protected BaseMsgID getFilledMessage() {
        // It takes no arguments, so a new ID is built on every call and both getters give the same
        // content.
        return new job.ConcurrentJobSingleTask();
    }

    /**
     * {@inheritDoc}
     */
    protected BaseMsgID getFilledLocalizedMessage() {
        return new job.ConcurrentJobSingleTask();
    }
}
