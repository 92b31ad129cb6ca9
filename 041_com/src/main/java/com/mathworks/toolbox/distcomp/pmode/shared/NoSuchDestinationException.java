/*
 * Base for runtime exceptions whose text comes from message IDs. Subclasses supply filled
 * BaseMsgID values, and the XMLMessageCreator turns them into the plain message, the localized
 * message and the message identifier. getMessage and getMessageID both use getFilledMessage, while
 * the localized text comes from its own ID.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class NoSuchDestinationException extends RuntimeException implements I18nMatlabIdentifiedException {
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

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
