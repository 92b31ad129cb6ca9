package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

/**
 * Messages sent to {@link LookupServiceDispatcher} as part of the peer lookup service.
 */
final class JobManagerLookupRequest extends ServiceLookupRequest {
    /**
     * Keep this stable, because instances are serialized between peers.
     */
    private final static long serialVersionUID = 4200613890211002971L;

    /**
     * Passed to the service lookup; values below the dispatcher's FIRST_VERSION are rejected.
     */
    private final int fVersionNum;

    /**
     * Create a service lookup request, to ask the peer lookup service to give us all the jobmanagers with the given
     * name and the given version number.
     *
     * @param serviceName name of the jobmanagers we are looking for
     * @param versionNumber required version of jobmanagers we are looking for
     */
    JobManagerLookupRequest(final String serviceName, final int versionNumber) {
        super(serviceName);

        fVersionNum = versionNumber;
    }

    /**
     * Get the version number of the service in this request.
     * @return the version number.
     */
    int getVersionNum() {
        return fVersionNum;
    }

    @Override
    public String toString() {
        return "JobManagerLookupRequest{" +
               "ServiceName=" + getServiceName() +
               "VersionNum=" + fVersionNum +
               '}';
    }
}
