package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Exception that is thrown when an attempt is made to change a work
 * unit to the rerunning state when it is already
 */
public class AlreadyRerunningException extends WorkUnitStateException {

    /**
     * This one id is used for both the plain and the localized message.
     */
    private final BaseMsgID fMessageId;
    
    /**
     * Constructor
     * 
     * @param messageId the id of the message to use to format this exception
     */
    public AlreadyRerunningException(BaseMsgID messageId) {
        fMessageId = messageId;
    }
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageId;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageId;
    }
}
