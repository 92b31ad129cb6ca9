package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Implementation of HasI18nMatlabIdentifiedMessage using a message key and a message catalog
 * identifier.
 */
public final class ResourceCatalogMessage implements HasI18nMatlabIdentifiedMessage {

    private final I18nMessageCreator fMessageCreator;
    private final BaseMsgID fMsgID;

    /**
     * @param messageCreator Message creator to use to construct non-MATLAB identified
     * messages.
     * @param id the message ID
     */
    public ResourceCatalogMessage(final I18nMessageCreator messageCreator, final BaseMsgID id) {
        fMessageCreator = messageCreator;
        fMsgID = id;
    }

    /**
     * Constructor, creates an XMLMessageCreator.
     * @param id the message ID
     */
    public ResourceCatalogMessage(final BaseMsgID id) {
        this(new XMLMessageCreator(), id);
    }

    /** {@inheritDoc} */
    @Override
    public String getMessage() {
        // Both message forms come from the same ID. Only the creator decides how the plain text
        // and the localized text differ.
        return fMessageCreator.createMessage(fMsgID);
    }

    /** {@inheritDoc} */
    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(fMsgID);
    }

    /** {@inheritDoc} */
    @Override
    public String getMessageID() {
        // The identifier is "catalogId:messageId". It is built directly from the two parts of the
        // ID and does not go through the message creator.
        return fMsgID.getCatalogId() + ":" + fMsgID.getMessageId();
    }
}
