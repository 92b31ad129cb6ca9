package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

/**
 * This represents an {@link Exception} thrown when a credential consumer cannot be created.
 */
public abstract class ConsumerCreationException
    extends Exception
    implements I18nMatlabIdentifiedException {

    /**
     * This stores the AuthErrorCode this exception is created from.
     */
    private final AuthErrorCode fAuthErrorCode;

    /**
     * Construct the ConsumerCreationException with all of the relevant information stored in the
     * {@link AuthErrorCode} that it relates to.
     *
     * @param errorCode the AuthErrorCode object that provides the information about this
     *                  failed request.
     */
    public ConsumerCreationException(final AuthErrorCode errorCode) {
        // No message is passed up. getMessage and getLocalizedMessage build the text from the
        // error code on every call.
        super();
        fAuthErrorCode = errorCode;
    }

    /**
     * Gets the message arguments associated with this exception's {@code AuthErrorCode}. This
     * is called when the message is built, so access to class instance fields is safe.
     *
     * @return The message arguments specific to this exception.
     */
    protected abstract Object[] getMessageArguments();

    /**
     * @return The fixed message representing this error plus this exception's arguments.
     */
    @Override
    public String getMessage() {
        return fAuthErrorCode.createMessage(getMessageArguments());
    }

    /**
     * @return The localized message representing this error plus this exception's arguments.
     */
    @Override
    public String getLocalizedMessage() {
        // Uses the same arguments as getMessage, so the two differ only in localisation.
        return fAuthErrorCode.createLocalizedMessage(getMessageArguments());
    }

    /**
     * Implemented I18nMatlabIdentifiedException method.
     *
     * @return the String message ID for the error code of this error.
     */
    @Override
    public String getMessageID() {
        // The ID depends only on the error code, not on the message arguments.
        return fAuthErrorCode.getMessageID();
    }
}
