/*
 * Cancel message built from text the caller supplies rather than a catalog entry. The text is
 * wrapped in an mjs.UserDefined message ID, and that one ID feeds both the plain and the localized
 * message through CancelMessage's message creator.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * UserDefinedCancelMessage objects should be created when the static error
 * string is provided.
 */
public final class UserDefinedCancelMessage extends CancelMessage {
    private final BaseMsgID fMessageID;

    public UserDefinedCancelMessage(final String userDefinedErrString) {
        super();
        fMessageID = new mjs.UserDefined(userDefinedErrString);
    }

    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}
