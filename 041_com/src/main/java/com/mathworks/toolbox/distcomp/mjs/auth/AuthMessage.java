/*
 * Turns message IDs from subclasses into text. getMessage and getMessageID both use the
 * getFilledMessage hook, and getLocalizedMessage uses getFilledLocalizedMessage, each passed
 * through the one XMLMessageCreator this instance holds.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Message class to wrap internationalized messages.
 *
 */
public abstract class AuthMessage implements HasI18nMatlabIdentifiedMessage {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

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

    /**
     * The ID comes from the non-localized hook, so it does not change with whatever
     * getFilledLocalizedMessage supplies.
     */
    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(getFilledMessage());
    }
}
