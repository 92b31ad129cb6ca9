package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Abstract superclass for all storage exceptions. Messages and message IDs
 * are produced by the supplied localized message creator.
 * <p>
 */
public abstract class StorageException extends MJSException implements
    I18nMatlabIdentifiedException {

    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;
    /**
     * Arguments are stored as given and formatted on every getMessage or getLocalizedMessage call,
     * not at construction.
     */
    private final Object[] fArguments;

    /**
     * @param errorMessageCreator
     * @param cause
     * @param arguments
     */
    public StorageException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Throwable cause, final Object ... arguments) {
        super(cause);
        this.fErrorMessageCreator = errorMessageCreator;
        this.fArguments = arguments;
    }

    /**
     * @param errorMessageCreator
     * @param arguments
     */
    public StorageException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Object ... arguments) {
        // This form records no cause.
        this.fErrorMessageCreator = errorMessageCreator;
        this.fArguments = arguments;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException
     * #getMessageID()
     */
    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }

    /**
     * Plain message from createMessage. getLocalizedMessage formats the same arguments with the
     * localized variant.
     */
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fArguments);
    }

    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fArguments);
    }
}
