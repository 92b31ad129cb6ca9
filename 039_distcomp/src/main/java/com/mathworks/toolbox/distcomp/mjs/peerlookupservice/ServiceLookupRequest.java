/*
 * Base for lookup request messages sent to the lookup service: each instance carries the requested
 * service name and takes a sequence number from SequenceGenerator when constructed.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

abstract class ServiceLookupRequest implements ObservableMessage {

    private static final long serialVersionUID = 4702980901935134576L;

    private final long fSequenceNumber;

    private final String fServiceName;


    ServiceLookupRequest(final String serviceName) {
        fSequenceNumber = SequenceGenerator.nextID();
        fServiceName = serviceName;
    }


    @Override
    public long getSequenceNumber() {
        return fSequenceNumber;
    }


    String getServiceName() {
        return fServiceName;
    }
}
