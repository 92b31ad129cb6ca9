package com.mathworks.toolbox.distcomp.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

/**
 * Partial implementation for a message that is generated when a job or task is cancelled. The
 * actual {@link BaseMsgID} message ID is supplied by each subclass.
 */
public abstract class SimpleCancelMessage extends CancelMessage {

    // The ID of the appropriate message to use when filled or when no filling is required.
    private final BaseMsgID fMessageID;

    /**
     * The same ID is returned for both the filled and the localized message, with no further
     * substitution.
     */
    protected SimpleCancelMessage(final BaseMsgID pMessageID) {
        fMessageID = pMessageID;
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}
