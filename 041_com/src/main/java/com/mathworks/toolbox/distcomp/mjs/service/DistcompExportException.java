package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.server.ExportException;

/**
 * Represents an exception which occured whilst the object was being exported.
 * Extends ExportException so any {@code catch(ExportException)} blocks will
 * still catch this.
 * 
 */
public class DistcompExportException extends ExportException implements I18nMatlabIdentifiedException {

    /**
     * Uses the XML message generator.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * The wrapped message ID object.
     */
    private final BaseMsgID fMessageID;

    /**
     * Constructor taking a message ID and an underlying cause.
     *
     * @param msgID the message ID
     * @param cause the underlying cause of this exception
     */
    public DistcompExportException(final BaseMsgID msgID, final Exception cause) {
        // The detail string passed up is never shown, because getMessage and getLocalizedMessage
        // are overridden to build text from the message ID.
        super("", cause);
        fMessageID = msgID;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException#getMessage()
     */
    @Override
    public String getMessage() {
        // Built from the message ID on every call; no text is stored.
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException#getMessageID()
     */
    @Override
    public String getMessageID() {
        // Returns the identifier rather than the text, so callers can match the error without
        // parsing messages.
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
