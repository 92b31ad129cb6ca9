package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception to indicate that a service was not found at an explicit location.
 */
@SuppressWarnings("serial")
public final class UnicastServiceNotFoundException extends AccessorException
{
    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * The message is formatted on each getter call from the stored message ID, not stored as text.
     */
    public UnicastServiceNotFoundException(final String aLocation, final String aType, final String aPattern, final String aTimeout)
    {
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = new mjs.UnicastServiceNotFound(aLocation, aLocation, aLocation, aLocation, aLocation, aType, aPattern, aTimeout);
    }

    /**
     * Returns the localized description of this exception.
     * 
     * @return the localized message of this exception
     */
    @Override
    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * Returns the non-localized description of this exception.
     * 
     * @return the non-localized message of this exception
     */
    @Override
    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    /**
     * Returns the message ID.
     * 
     * @return the message ID of this exception
     */
    @Override
    public String getMessageID()
    {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
