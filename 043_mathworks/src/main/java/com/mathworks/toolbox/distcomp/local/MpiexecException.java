package com.mathworks.toolbox.distcomp.local;

public class MpiexecException extends Exception {
    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public MpiexecException(String string, Throwable cause) {
        super(string, cause);
    }
}
