/*
 * Checked exception that wraps an underlying cause, optionally with its own message.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

public class ServiceRequestException extends Exception {
    public ServiceRequestException(final Throwable cause) {
        super(cause);
    }

    public ServiceRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
