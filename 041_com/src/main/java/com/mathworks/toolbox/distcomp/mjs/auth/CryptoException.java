/*
 * Base for crypto failures whose text comes from message IDs supplied by subclasses. getMessage
 * and getMessageID use getFilledMessage, and getLocalizedMessage uses getFilledLocalizedMessage,
 * all through one XMLMessageCreator per instance.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception class for crypto related exceptions.
 *
 */
public abstract class CryptoException extends MJSException
                                      implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    public CryptoException() {
        super();
    }

    /**
     * Keeps the underlying failure as the cause, while the message text still comes from the
     * subclass hooks rather than from that cause.
     */
    public CryptoException(final Throwable cause) {
        super(cause);
    }

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(getFilledMessage());
    }
}
