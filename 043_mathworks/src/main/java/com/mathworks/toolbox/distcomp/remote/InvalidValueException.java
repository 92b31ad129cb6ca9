package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Thrown when a credential is well-formed but includes an invalid value.
 * Such as a non-existent user name, or a password that does not match
 * the associated key.
 */
public class InvalidValueException extends DispatchException {
    
    /**
     * Keeps only the message, with no cause and no offending value.
     */
    public InvalidValueException(final String message) {
        super(message);
    }

    /**
     * The message names the parameter whose value is invalid.
     */
    public InvalidValueException(final Parameter<?> parameter, final String message) {
        super(parameter + ": " + message);
    }

    /**
     * The message names the parameter and the value that it was given.
     */
    public InvalidValueException(final Parameter<?> parameter, final Object value, final String message) {
        super(parameter + " = " + value + ": " + message);
    }

    public InvalidValueException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super(errorMsgCreator);
    }

    public InvalidValueException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(errorMsgCreator, cause);
    }
}
