package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

/**
 * An exception indicating that the job could not be demoted from the main pending queue to the
 * holding queue because the job is not in the Queued state. Only a queued job can be demoted to
 * holding queue.
 */
public class IncorrectStateToDemoteJobException extends WorkUnitStateException {

    @Override
    protected BaseMsgID getFilledMessage() {
        // Both the plain and the localized message use the same message id, with no arguments.
        return new job.IncorrectStateToDemoteJob();
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new job.IncorrectStateToDemoteJob();
    }
}
