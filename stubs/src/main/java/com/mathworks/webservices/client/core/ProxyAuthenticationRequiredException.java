package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library: a service error with HTTP status 407.
 */
public class ProxyAuthenticationRequiredException extends MathWorksServiceException {

    private static final long serialVersionUID = 1L;

    public ProxyAuthenticationRequiredException(final String message) {
        super(message, 407, null);
    }
}
