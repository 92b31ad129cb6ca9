/*
 * Lookup request asking the remote lookup service for the workers of the named service; it adds
 * only a toString such as WorkerLookupRequest{ServiceName=x}.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

final class WorkerLookupRequest extends ServiceLookupRequest {

    private static final long serialVersionUID = -6413815632842025063L;


    WorkerLookupRequest(final String serviceName) {
        super(serviceName);
    }


    @Override
    public String toString() {
        return "WorkerLookupRequest{" +
               "ServiceName=" + getServiceName() +
               '}';
    }
}
