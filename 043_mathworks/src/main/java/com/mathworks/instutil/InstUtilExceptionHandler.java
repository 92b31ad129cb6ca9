package com.mathworks.instutil;

/**
 * Receives the exceptions that the installer utilities catch.
 */
public interface InstUtilExceptionHandler {

    void exception(Throwable t);

    /** A fatal exception ends the program. */
    void exception(Throwable t, boolean fatal);
}
