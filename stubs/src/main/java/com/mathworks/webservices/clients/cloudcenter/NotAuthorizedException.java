package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceException;

/*
 * Stand-in for the host's cloud-centre client library (not rebuilt): a service error with HTTP
 * status 403.
 */
public class NotAuthorizedException extends MathWorksServiceException {

    private static final long serialVersionUID = 1L;

    public NotAuthorizedException(final String message) {
        super(message, 403, null);
    }
}
