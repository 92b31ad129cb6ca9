/*
 * Holds a message ID together with an I18nMessageCreator and asks the creator for the message
 * text, localized text or ID string on each call, so nothing is formatted at construction. The
 * one-argument constructor supplies a new XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Readable messages that are translated at display-time.
 * <p>
 * Use message bundles rather than Java resource bundles to generate these
 * messages.
 */
public final class ResourceCatalogMessage implements HasI18nMatlabIdentifiedMessage
{
    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMsgID;

    /**
     * Both fields are final, so the creator and ID stay fixed for the object's lifetime.
     */
    public ResourceCatalogMessage(final I18nMessageCreator messageCreator, final BaseMsgID messageID)
    {
        fMessageCreator = messageCreator;
        fMsgID = messageID;
    }

    public ResourceCatalogMessage(final BaseMsgID messageIdentifier) {
        this(new XMLMessageCreator(), messageIdentifier);
    }

    /**
     * {@inheritDoc}
     */
    public String getMessage() {
        return fMessageCreator.createMessage(fMsgID);
    }

    /**
     * {@inheritDoc}
     */
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMsgID);
    }

    public String getMessageID() {
        return fMessageCreator.createMessageID(fMsgID);
    }
}
