/*
 * Turns message IDs supplied by subclasses into strings through an XMLMessageCreator owned by each
 * instance. getMessage and getMessageID both read getFilledMessage, while getLocalizedMessage
 * reads the separate getFilledLocalizedMessage.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.messages;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public abstract class CancelMessage implements HasI18nMatlabIdentifiedMessage {
    
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    protected CancelMessage() {
    }

    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }
    
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    public String getMessageID() {
        return fMessageCreator.createMessageID(getFilledMessage());
    }
}
