package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Thrown when an exception occurs that prevents the consumer factory from creating a consumer.
 * Subclasses supply the message IDs from which the messages are created.
 */
public abstract class ConsumerCreationException extends Exception	implements I18nMatlabIdentifiedException {
	
	/** This provides a toolkit for cleanly creating messages. */
	private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
	
	/**
	 * This is how the subclass provides the English message, complete with its parameters.
	 */
	protected abstract BaseMsgID getFilledMessage();
	
	/**
	 * This is how the subclass provides its localized counterparts, if there are any,
	 * complete with parameters.
	 */
	protected abstract BaseMsgID getFilledLocalizedMessage();
	
	/**
	 * The message, localized message and ID are built on each call from the subclass's message
	 * IDs; nothing is stored at construction.
	 */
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
		// The ID is derived from the English message, not the localized one.
		return fMessageCreator.createMessageID(getFilledMessage());
	}
	
}
