/*
 * Checked exception for a service that could not start, carrying the server session and the
 * underlying cause. The session is null if the failure came before the session existed. Subclasses
 * supply message IDs and can embed the session text through getServerSessionAsString. getMessage
 * and getMessageID resolve getFilledMessage, and getLocalizedMessage resolves
 * getFilledLocalizedMessage, each through the instance's XML message creator.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Abstract superclass for errors which occur when the PeerSCExecutorService
 * fails to start.
 */
abstract class FailedToStartException extends Exception
    implements I18nMatlabIdentifiedException
{
    private final I18nMessageCreator fErrorMessageCreator =
        new XMLMessageCreator();

    private final PeerSession fServerSession;

    FailedToStartException(PeerSession serverSession, Exception cause)
    {
        // Passing the cause to the superclass fixes it here, so a later initCause on this
        // exception would throw IllegalStateException.
        super(cause);
        fServerSession = serverSession;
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

    /**
     * String.valueOf turns a null session into the text "null" instead of throwing, so subclasses
     * can still build their message.
     */
    protected String getServerSessionAsString()
    {
        // the session may not have been created when the start failed
        return String.valueOf(fServerSession);
    }
}
