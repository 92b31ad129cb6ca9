/*
 * Keeps, in one static field shared across the JVM, the last throwable that ExceptionHandlerImpl
 * logged.
 */
package com.mathworks.wizard;

public class ExceptionHandlerImplUtility {

    private static Throwable exception = null;

    public static Throwable getException() {
        return exception;
    }

    public static void setException(Throwable e) {
        exception = e;
    }

}
