/*
 * Defines a checked exception with a message and an optional cause, which
 * CallerDataStoreExceededException extends.
 */
package com.mathworks.toolbox.distcomp.util;

public class DataStoreException extends Exception {

    public DataStoreException(final String s) {
        super(s);
    }

    public DataStoreException(final String s, final Throwable throwable) {
        super(s, throwable);
    }
}
