package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Thrown when data to be put in a caller's data store does not fit in its size.
 */
public class CallerDataStoreExceededException extends MJSException {

    private static final long serialVersionUID = 1L;

    public CallerDataStoreExceededException(final String message) {
        super(message);
    }
}
