package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

/**
 * This is the request to ask for information on job managers.
 */
final class JobManagerLookupRequest extends ServiceLookupRequest {
    /**
     * The sequence number comes from the accessor's shared counter.
     */
    JobManagerLookupRequest( final long sequenceNumber, final String serviceName ) {
        super( sequenceNumber, serviceName );
    }

    /**
     * The sequence number is left out, so repeated lookups of one name log identically.
     */
    public String toString() {
        return "JobManagerLookupRequest{" +
                "ServiceName=" + getServiceName() +
                '}';
    }
}
