package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * Thrown when data to be put in a caller's data store does not fit in its size.
 */
public class CallerDataStoreExceededException extends DataStoreException {

    private static final long serialVersionUID = 1L;

    public CallerDataStoreExceededException(final String message) {
        super(message);
    }
}
