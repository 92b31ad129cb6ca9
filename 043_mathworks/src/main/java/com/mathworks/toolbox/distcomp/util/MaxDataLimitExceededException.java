package com.mathworks.toolbox.distcomp.util;

/**
 * Checked exception that carries only a message.
 */
public class MaxDataLimitExceededException extends Exception {
    /**
     * Constructs an MaxDataLimitExceededException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     * @param message the String that contains a detailed message
     */
    public MaxDataLimitExceededException(String message) {
        super(message);
    }
}
