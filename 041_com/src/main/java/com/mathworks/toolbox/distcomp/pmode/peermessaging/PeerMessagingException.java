package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Base checked exception whose message text and message ID are built on demand by an
 * XMLMessageCreator from a BaseMsgID that each subclass fills. getMessage and getMessageID use
 * getFilledMessage; getLocalizedMessage uses getFilledLocalizedMessage.
 */
public abstract class PeerMessagingException extends Exception implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator;

    protected PeerMessagingException() {
        fErrorMessageCreator = new XMLMessageCreator();
    }

    protected PeerMessagingException(final Exception cause) {
        // Chains to the no-cause constructor so the message creator is set. The cause is then set
        // by initCause, which works because the no-argument Exception constructor leaves the cause
        // unset.
        this();
        initCause(cause);
    }

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(getFilledMessage());
    }
}
