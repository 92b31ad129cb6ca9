package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library: a service error with HTTP status 503.
 */
public class ServiceUnavailableException extends MathWorksServiceException {

    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(final String message) {
        super(message, 503, null);
    }
}
