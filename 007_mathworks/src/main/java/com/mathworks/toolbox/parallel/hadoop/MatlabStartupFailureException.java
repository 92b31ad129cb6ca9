package com.mathworks.toolbox.parallel.hadoop;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception indicating that something has gone wrong while starting up MATLAB.
 */
public class MatlabStartupFailureException extends RuntimeException {
    /**
     * Extra inputs for the error code's message. They are appended after any caller-supplied
     * inputs.
     */
    private final String[] fOtherDetails;

    /**
     * Create an exception with a resolvable error code to pass
     * to user-facing displays.  Allowed to have any number of additional
     * arguments to pass in as extra inputs to that exception code.
     *
     * @param errorCode the exception code to resolve
     * @param otherDetails any additional inputs to pass in
     */
    public MatlabStartupFailureException(final String errorCode,
                                         final String... otherDetails) {
        super(errorCode);
        // The varargs array is copied so the caller cannot change it later. An explicit null array
        // throws NullPointerException here.
        fOtherDetails = otherDetails.clone();
    }

    /**
     * Create an exception with a resolvable error code to pass
     * to user-facing displays.  Allowed to have any number of additional
     * arguments to pass in as extra inputs to that exception code. Also
     * allows exceptions to be wrapped.
     *
     * @param errorCode the exception code to resolve
     * @param wrappedException any rooting exception to wrap.
     * @param otherDetails any additional inputs to pass in
     */
    public MatlabStartupFailureException(final String errorCode,
                                         final Throwable wrappedException,
                                         final String... otherDetails) {
        super(errorCode, wrappedException);
        fOtherDetails = otherDetails.clone();
    }

    /**
     * Get inputs required by the exception message. The caller is expected
     * to provide some array elements to occupy the first slots in the
     * array.
     *
     * @param argsTail array of exception inputs to place after the exception
     * code and before otherDetails
     * @return a list of the provided arguments and the ones stored at
     * creation
     */
    public List<String> getMessageInputs(final String... argsTail) {
        // Order is message, then argsTail, then stored details. Example: code "c", tail {"a"},
        // details {"d"} gives ["c", "a", "d"].
        final List<String> messageInputs = new ArrayList<String>();
        messageInputs.add(getMessage());
        for (String str : argsTail) {
            messageInputs.add(str);
        }
        for (String str : fOtherDetails) {
            messageInputs.add(str);
        }

        return messageInputs;
    }

    /**
     * Override of standard fillInStackTrace so that when the debug
     * value isn't set we simply provide a slimmed down non-filled stack
     * trace for this exception.
     */
    @Override
    public Throwable fillInStackTrace() {
        // The Throwable constructor calls this before fOtherDetails is set, so it must not touch
        // instance fields.
        if (JobUtils.isMdceDebug()) {
            return super.fillInStackTrace();
        } else {
            // Skips capturing the stack, so getStackTrace is empty unless debug is on.
            return this;
        }
    }
}
