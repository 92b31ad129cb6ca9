package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;

/**
 * A JobStateException thrown when tasks are added to a finished job.
 */
final class CannotAddTasksToFinishedJobException extends JobStateException {
    // Constructor ----------------------------

    private final BaseMsgID fMessageID;

    /**
     * Class constructor.
     *
     * @param id The identifier of the job.
     */
    CannotAddTasksToFinishedJobException(long id) {
        // The message ID is built once with the job id as text. Both message getters return this
        // same instance.
        fMessageID = new job.CannotAddTasksToFinishedJob(Long.toString(id));
    }


    // Overrides ------------------------------

    /**
     * {@inheritDoc}
     */
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }

    /**
     * {@inheritDoc}
     */
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}
