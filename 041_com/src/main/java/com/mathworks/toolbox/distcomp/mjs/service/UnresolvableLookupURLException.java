package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception to indicate that the specified lookup service was unresolvably
 * malformed.
 */
@SuppressWarnings("serial")
public final class UnresolvableLookupURLException extends AccessorException
{
    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    /**
     * The cause is kept through super(e); the URL and message only feed the message ID.
     */
    public UnresolvableLookupURLException(final String aLookupURL, final String aMessage, final Exception e)
    {
        super(e);
        // Each getter formats the stored message ID on demand, localized or not.
        fErrorMessageCreator = new XMLMessageCreator();
        fMessageID = new mjs.UnresolvableLookupURL(aLookupURL, aMessage);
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
