package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * The reply of the peer lookup service to a {@link ServiceLookupRequest}: the final return message
 * that carries the request's sequence number.
 */
abstract class ServiceLookupResponse extends DefaultFinalReturnMessage {

    private static final long serialVersionUID = 1L;

    ServiceLookupResponse(final long requestSequenceNumber) {
        super(requestSequenceNumber);
    }
}
