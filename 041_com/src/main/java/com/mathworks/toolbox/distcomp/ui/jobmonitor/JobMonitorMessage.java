/*
 * Base for job monitor messages: it holds one message ID and uses an XML message creator to render
 * it as plain text, localized text or a message identifier. getMessage and getMessageID render the
 * ID from getFilledMessage, and getLocalizedMessage renders the ID from getFilledLocalizedMessage.
 * Both hooks return the stored ID unchanged here, and a subclass can override them to supply a
 * different ID.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Base class for i18n messages as used in the JobMonitor code.
 */

abstract class JobMonitorMessage implements HasI18nMatlabIdentifiedMessage {
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fBaseMsgID;

    JobMonitorMessage(final BaseMsgID msgID) {
        fBaseMsgID = msgID;
    }

    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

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
