/*
 * Describes a named worker group service on a host as a node service that always starts out
 * stopped and reports the worker group service type.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

class WorkerGroupServiceInfo extends NodeServiceInfo {
    private static final long serialVersionUID = -2917365246625296390L;
    private static final ServiceType SERVICE_TYPE = ServiceType.WORKERGROUP;

    /**
     * representing a worker group service, initially in the stopped state
     */
    WorkerGroupServiceInfo(final String workerGroupName, final Host host) {
        super(workerGroupName, host, null, ServiceStatus.STOPPED);
    }

    @Override
    public ServiceType getServiceType() {
        return SERVICE_TYPE;
    }
}
