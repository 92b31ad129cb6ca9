package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.ServiceNotFoundException;

/**
 * Signifies that an error occurred when calling a MATLAB Cloud Compiler web service
 * because the web service could not be found.
 * 
 */
public class WSServiceNotFoundException extends WebServiceException {

    public WSServiceNotFoundException(ServiceNotFoundException cause) {
        // The ServiceNotFound message gets no arguments; the cause is reachable through getCause
        // only.
        super(WebServiceErrorCode.ServiceNotFound, cause);
    }
}
