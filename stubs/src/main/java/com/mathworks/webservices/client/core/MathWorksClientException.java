package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library: the client could not make the call
 * (the cause says why, e.g. an unknown host).
 */
public class MathWorksClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MathWorksClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
