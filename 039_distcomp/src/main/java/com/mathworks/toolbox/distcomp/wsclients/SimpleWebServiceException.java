package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Web service exception where the message contains no inserts.
 */
public class SimpleWebServiceException extends WebServiceException {
    private static final long serialVersionUID = 1L;
    private final BaseMsgID fMessageID;
    
    
    /**
     * Constructor.
     * @param messageID The string ID for the message.
     * @param cause The underlying error causing this failure.
     */
    public SimpleWebServiceException(BaseMsgID messageID, Throwable cause) {
        super(cause);
        fMessageID = messageID;
    }

    /** {@inheritDoc} */
    @Override
    protected BaseMsgID getFilledMessage() {
        // One fixed ID serves both forms. Any inserts were filled once at construction and are not
        // localized separately.
        return fMessageID;
    }

    /** {@inheritDoc} */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fMessageID;
    }
}
