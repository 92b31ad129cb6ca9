/*
 * Base for checked stream I/O exceptions whose text and identifier come from message IDs that
 * subclasses supply. Each getter asks the subclass for a fresh BaseMsgID and hands it to the
 * instance's message creator. The plain message and the message ID both come from
 * getFilledMessage, while the localized text comes from getFilledLocalizedMessage.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;

/**
 * Abstract superclass for all I18n IOExceptions.
 */
public abstract class I18nStreamIOException extends IOException
    implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    I18nStreamIOException()
    {
    }

    I18nStreamIOException(InterruptedException exception)
    {
        // This call succeeds because the no-argument IOException constructor leaves the cause
        // unset; calling initCause a second time would throw IllegalStateException.
        this.initCause(exception);
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    /**
     * @inheritDoc
     */
    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    /**
     * @inheritDoc
     */
    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    /**
     * @inheritDoc
     */
    public String getMessageID()
    {
        return fErrorMessageCreator.createMessageID(getFilledMessage());
    }
}
