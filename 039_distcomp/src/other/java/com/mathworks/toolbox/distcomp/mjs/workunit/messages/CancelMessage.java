package com.mathworks.toolbox.distcomp.mjs.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * A convenience base class for CancelMessage objects. A message may
 * optionally have a separate localized message id to be used when the
 * getLocalizedMessage method is called.
 * <p>
 * This class is not designed to be created by the user.
 */
public abstract class CancelMessage implements HasI18nMatlabIdentifiedMessage {
    /**
     * One creator per message. Both the plain and localized text are built on each call rather
     * than cached.
     */
    private final I18nMessageCreator fMessageCreator;

    protected CancelMessage() {
        fMessageCreator = new XMLMessageCreator();
    }

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    /**
     * Returns the computed message.
     */
    @Override
    public String getMessage() {
        // Uses the base id. getMessageID uses the same id, so the id and this text always describe
        // the same entry.
        return fMessageCreator.createMessage(getFilledMessage());
    }

    /**
     * Return the localized computed message.
     */
    @Override
    public String getLocalizedMessage() {
        // Subclasses may supply a different id here, so the localized text can come from another
        // entry than getMessage.
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    /**
     * Return the message identifier, formed as
     * getCatalogId() + ':' + getMessageId() of the message.
     */
    @Override
    public String getMessageID() {
        // Always built from the base id, never the localized one. For example, catalog "a" and
        // message "b" give "a:b".
        return getFilledMessage().getCatalogId() + ':' + getFilledMessage().getMessageId();
    }
}
