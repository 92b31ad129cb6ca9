package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

/**
 * An exception indicating that the job could not be promoted from holding to main pending queue because
 * the job is not in the Holding state. Only a job from the holding queue can be promoted to pending queue.
 */
public class IncorrectStateToPromoteJobException extends WorkUnitStateException {

    @Override
    protected BaseMsgID getFilledMessage() {
        // Both the plain and the localized message use the same message id, with no arguments.
        return new job.IncorrectStateToPromoteJob();
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new job.IncorrectStateToPromoteJob();
    }
}
