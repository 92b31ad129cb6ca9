package com.mathworks.toolbox.parallel.util.exceptions;

/**
 * Any error running Java code invoked by a JNI call which we would
 * like to place into a MATLAB exception.
 * These exceptions carry a plain message and do not run through I18nMessageCreator.
 *
 */
public class JNIException extends RuntimeException {
    private static final long serialVersionUID = 0;

    /**
     * The message is used exactly as given, with no catalog lookup.
     */
    public JNIException(String message) {
        super(message);
    }
}
