package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * Thrown when large data is to move through the data store but the client has no large data
 * invoker: a data store failure on the client's side.
 */
public class NullLargeDataInvokerException extends DataStoreException {

    private static final long serialVersionUID = 1L;

    public NullLargeDataInvokerException(final String message) {
        super(message);
    }
}
