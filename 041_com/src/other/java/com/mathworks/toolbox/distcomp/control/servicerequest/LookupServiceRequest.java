/*
 * Starts or stops the lookup service on the host, and with the action, of another service request,
 * always under a fixed service name and start config file. Failures during destroy or hard restart
 * are turned into a warning string; for any other action they are rethrown.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ControlLookup;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

public final class LookupServiceRequest extends ControlServiceRequest {
    private static final String START_JINI_CONFIG = "start-jini.config";
    private static final String SERVICE_NAME = "lookup";

    public LookupServiceRequest(final ServiceRequest serviceRequest) {
        super(SERVICE_NAME,
                serviceRequest.getHost(),
                serviceRequest.getAction());
    }

    @Override
    public ControlStartStopProcess getControlCommand(final boolean isStarting) {
        return new ControlLookup(isStarting, START_JINI_CONFIG, getServiceName());
    }

    @Override
    protected String throwIfNecessary(final Throwable t) throws Throwable {
        // Exceptions while destroying or hard-restarting a lookup service
        // are reported as a warning instead of being thrown.
        if (getAction() != ServiceAction.DESTROY && getAction() != ServiceAction.HARD_RESTART) {
            super.throwIfNecessary(t);
        }

        // Reached only when the failure was not rethrown; the message is the throwable's toString
        // with a Warning prefix.
        return "Warning: " + t.toString();
    }
}
