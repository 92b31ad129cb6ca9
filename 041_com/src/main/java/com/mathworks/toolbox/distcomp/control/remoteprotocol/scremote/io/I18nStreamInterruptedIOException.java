/*
 * Base for interrupted stream operations, so callers that catch InterruptedIOException also
 * receive these internationalized errors. Subclasses return BaseMsgIDs, and each getter passes a
 * freshly built one to the per-instance message creator. getMessage and getMessageID both resolve
 * the ID from getFilledMessage, while getLocalizedMessage uses getFilledLocalizedMessage.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.InterruptedIOException;

/**
 * Abstract superclass for all I18n InterruptedIOExceptions.
 */
public abstract class I18nStreamInterruptedIOException
    extends InterruptedIOException
    implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    public I18nStreamInterruptedIOException()
    {
    }

    public I18nStreamInterruptedIOException(InterruptedException exception)
    {
        // The cause is still unset at this point, so the call succeeds; a further initCause on the
        // same object would throw IllegalStateException.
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
