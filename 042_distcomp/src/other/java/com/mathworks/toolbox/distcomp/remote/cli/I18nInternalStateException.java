package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

/**
 * An internal exception which uses a com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessage
 * as its error message.
 * 
 */
public abstract class I18nInternalStateException extends InternalStateException implements I18nMatlabIdentifiedException {
    /**
     * The error code supplies both the MATLAB message ID and the text template. Only parser error
     * codes are accepted here.
     */
    private final CommandLineParserErrorCode fErrorMessageCreator;

    /**
     * The error message is generated based on the given CommandLineParserErrorCode and its
     * arguments.
     * 
     * @param errorMessageCreator
     *            the error message creator
     */
    public I18nInternalStateException(final CommandLineParserErrorCode errorMessageCreator) {
        super();
        this.fErrorMessageCreator = errorMessageCreator;
    }

    /**
     * The arguments to use in the error message.
     * 
     * @return the arguments to use
     */
    protected abstract Object[] getMessageArguments();

    /**
     * The text is built on every call from getMessageArguments, not cached. Subclass fields read
     * there are therefore used at the time the message is requested.
     */
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }

    @Override
    public String getLocalizedMessage() {
        // Same arguments as getMessage, but formatted through the localized message path.
        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }

    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }
}
