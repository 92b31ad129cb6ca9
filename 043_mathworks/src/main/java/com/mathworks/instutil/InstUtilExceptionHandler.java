package com.mathworks.instutil;

/**
 * Receives the exceptions that the installer utilities catch.
 */
public interface InstUtilExceptionHandler {

    void exception(Throwable t);
}
