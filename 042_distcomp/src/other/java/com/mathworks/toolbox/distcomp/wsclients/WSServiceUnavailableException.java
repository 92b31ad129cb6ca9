package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.ServiceUnavailableException;

/**
 * Signifies that an error occurred when calling a MATLAB Cloud Compiler web service
 * because the web service was unavailable.
 * 
 */
public class WSServiceUnavailableException extends WebServiceException {

    public WSServiceUnavailableException(ServiceUnavailableException cause) {
        // The ServiceUnavailable message gets no arguments; the cause is reachable through
        // getCause only.
        super(WebServiceErrorCode.ServiceUnavailable, cause);
    }
}
