package com.mathworks.webservices.client.core;

/*
 * Stand-in for the host's web-service client library: a web service answered with an error
 * (its HTTP status and the service's error code).
 */
public class MathWorksServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final int fStatusCode;
    private final String fErrorCode;

    public MathWorksServiceException(final String message, final int statusCode, final String errorCode) {
        super(message);
        fStatusCode = statusCode;
        fErrorCode = errorCode;
    }

    public int getStatusCode() {
        return fStatusCode;
    }

    public String getErrorCode() {
        return fErrorCode;
    }
}
