package com.mathworks.toolbox.distcomp.admincenter.services.infra;

/**
 * A submission that the service manager refuses to send: the failure it answers the request with.
 */
public class InvalidRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidRequestException(final String message) {
        super(message);
    }
}
