package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

/**
 * A lookup that found its services: the proxies of the services that the lookup returned.
 */
final class ServiceLookupSucceededResponse extends ServiceLookupResponse {

    private static final long serialVersionUID = 1L;

    private final Object[] fServices;

    ServiceLookupSucceededResponse(final long requestSequenceNumber, final Object[] services) {
        super(requestSequenceNumber);
        fServices = services;
    }

    Object[] getServices() {
        return fServices;
    }
}
