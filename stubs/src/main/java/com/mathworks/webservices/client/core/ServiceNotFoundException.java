package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library: a service error with HTTP status 404.
 */
public class ServiceNotFoundException extends MathWorksServiceException {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(final String message) {
        super(message, 404, null);
    }
}
