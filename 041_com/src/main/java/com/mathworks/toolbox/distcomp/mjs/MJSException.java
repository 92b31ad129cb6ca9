package com.mathworks.toolbox.distcomp.mjs;

/**
 * The base of the checked exceptions that the cluster services (job manager, workers, storage)
 * throw to each other and to their clients.
 */
public class MJSException extends Exception {

    private static final long serialVersionUID = 1L;

    public MJSException() {
        super();
    }

    public MJSException(final String message) {
        super(message);
    }

    public MJSException(final Throwable cause) {
        super(cause);
    }

    public MJSException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
