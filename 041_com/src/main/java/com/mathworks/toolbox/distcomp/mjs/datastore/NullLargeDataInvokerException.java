package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Thrown when large data is to move through the data store but the client has no large data
 * invoker.
 */
public class NullLargeDataInvokerException extends MJSException {

    private static final long serialVersionUID = 1L;

    public NullLargeDataInvokerException(final String message) {
        super(message);
    }
}
