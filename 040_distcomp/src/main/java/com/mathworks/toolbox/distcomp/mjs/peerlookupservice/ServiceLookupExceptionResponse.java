package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.util.AccessorException;

/**
 * A lookup that failed in the lookup service: the accessor's exception, rethrown to the client.
 */
final class ServiceLookupExceptionResponse extends ServiceLookupResponse {

    private static final long serialVersionUID = 1L;

    private final AccessorException fAccessorException;

    ServiceLookupExceptionResponse(final long requestSequenceNumber, final AccessorException accessorException) {
        super(requestSequenceNumber);
        fAccessorException = accessorException;
    }

    AccessorException getAccessorException() {
        return fAccessorException;
    }
}
