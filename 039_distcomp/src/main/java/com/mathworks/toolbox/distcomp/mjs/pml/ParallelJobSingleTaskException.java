package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;

/**
 * Exception thrown if attempt is made to create second task for parallel job.
 */
public final class ParallelJobSingleTaskException extends JobStateException {
    
    /**
     * Both messages use the same message id, with a new instance built on every call.
     */
    protected BaseMsgID getFilledMessage() {
        return new job.ParallelJobSingleTask();
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return new job.ParallelJobSingleTask();
    }
}
