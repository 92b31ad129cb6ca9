package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Base class for runtime exceptions whose messages are created from message IDs.
 */
public abstract class I18nInternalStateException extends RuntimeException
	implements I18nMatlabIdentifiedException {

    /**
     * Creates the messages from the message IDs
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * @return the filled message constant associated to this exception that is NOT localized
     * according to the current Java locale
     */
    protected abstract BaseMsgID getFilledMessage();

    /**
     * @return the filled message constant associated to this exception that is localized
     * according to the current Java locale
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();

    /**
     * Returns the exception message without any internatinalization applied.
     */
    @Override
    public String getMessage() {
        // The text is rebuilt from the message ID on every call rather than stored.
        return this.fErrorMessageCreator.createMessage(this.getFilledMessage());
    }

    /**
     * Returns the exception message localized according to the current Java locale.
     */
    @Override
    public String getLocalizedMessage() {
        // Uses the separate localized message ID, which a subclass may fill differently from the
        // plain one.
        return this.fErrorMessageCreator.createLocalizedMessage(this.getFilledLocalizedMessage());
    }

    /**
     * Returns the message identifier of this exception.
     */
    @Override
    public String getMessageID() {
        // The identifier is derived from the plain, unlocalized message ID.
        return this.fErrorMessageCreator.createMessageID(this.getFilledMessage());
    }
}
