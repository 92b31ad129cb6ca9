package com.mathworks.toolbox.distcomp.mjs.test;

/**
 * Exception thrown by CommTestInfo
 */
public class CommTestException extends Exception {

    /**
     * Creates an exception with a cause
     * 
     * @param causeArg
     */
    public CommTestException(Throwable causeArg) {
        // With a non-null cause, the detail message becomes cause.toString().
        super(causeArg);
    }

}
