/*
 * A checked exception whose messages and message ID come from a resource message ID rather than
 * from a string. Each subclass supplies the filled message IDs, and a shared XML message creator
 * turns them into text.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

abstract class ServiceInfoException extends Exception implements
        I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;

    protected ServiceInfoException() {
        this.fErrorMessageCreator = new XMLMessageCreator();
    }

    protected abstract BaseMsgID getFilledMessage();

    protected abstract BaseMsgID getFilledLocalizedMessage();

    /**
     * The plain message and the message ID both come from getFilledMessage, while the localized
     * text comes from getFilledLocalizedMessage.
     */
    public String getMessage() {
        return this.fErrorMessageCreator.createMessage(getFilledMessage());
    }

    public String getLocalizedMessage() {
		return this.fErrorMessageCreator
				.createLocalizedMessage(getFilledLocalizedMessage());
	}

	public String getMessageID() {
		return this.fErrorMessageCreator.createMessageID(getFilledMessage());
	}
}
