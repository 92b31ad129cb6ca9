package com.mathworks.toolbox.distcomp.mjs.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Subclass of CancelMessage which allows for the ability to pass
 * in an un-localized default message from a BaseMsgID.
 */
public class SimpleCancelMessage extends CancelMessage {

    private final BaseMsgID fMessageID;

    /**
     * The same id backs both the plain and the localized message.
     */
    public SimpleCancelMessage(final BaseMsgID errStringId) {
        super();
        fMessageID = errStringId;
    }

    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}
