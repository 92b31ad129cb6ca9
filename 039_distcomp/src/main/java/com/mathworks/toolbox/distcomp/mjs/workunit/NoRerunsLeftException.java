package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Exception thrown when a failing task has already been requeued
 * the maximum number of times.
 */
public class NoRerunsLeftException extends WorkUnitStateException {

    private final BaseMsgID fMessageID;
    
    /**
     * Constructs a new exception with the given message ID.
     * @param messageID the messageID
     */
    public NoRerunsLeftException(final BaseMsgID messageID) {
        // The same message ID serves both the plain and the localized message.
        fMessageID = messageID;
    }

    /**
     * Provides the filled message.
     * @return A message
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        return fMessageID;
    }
    
    /**
     * Provides the filled localized message.
     * @return A message
     */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }

}
