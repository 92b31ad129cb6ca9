package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * The root of all exceptions that indicate that some parameter, user name, credential, etc. has an invalid value.
 */
public abstract class InvalidValueException extends DispatchException {
    /**
     * Subclasses pick the error code through the message creator. When wrapping a lower-level
     * failure, they pass it as the cause.
     */
    public InvalidValueException(final I18nMatlabIdentifiedMessageCreator messageCreator) {
        super(messageCreator);
    }

    public InvalidValueException(final I18nMatlabIdentifiedMessageCreator messageCreator, final Throwable cause) {
        super(messageCreator, cause);
    }
}
