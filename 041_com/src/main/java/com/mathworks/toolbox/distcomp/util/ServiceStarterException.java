/*
 * Signals a failure to start a service. Its text comes either from a message ID rendered by an XML
 * message creator or, when the exception is built from a bare cause, from that cause's own
 * message; a null message ID selects the second path.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public class ServiceStarterException extends Exception implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;

    public ServiceStarterException(final BaseMsgID messageID)
    {
        super();
        fMessageID = messageID;
    }

    public ServiceStarterException(final BaseMsgID messageID, final Throwable cause) {
        super(cause);
        fMessageID = messageID;
    }

    /**
     * For a cause that carries its own message: getMessage gives the cause's text.
     */
    public ServiceStarterException(final Throwable cause) {
        super(cause);
        fMessageID = null;
    }

    public String getMessage()
    {
        if (fMessageID == null) {
            // A null ID is set only by the cause-only constructor, so getCause here returns the
            // throwable passed to that constructor.
            return getCause().getMessage();
        }
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage()
    {
        if (fMessageID == null) {
            return getCause().getLocalizedMessage();
        }
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    public String getMessageID()
    {
        // Unlike the text getters, this does not check for a null ID, so for cause-only instances
        // it passes null to the creator.
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
