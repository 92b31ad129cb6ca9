package com.mathworks.toolbox.distcomp.mjs.security;

/**
 * Unchecked failure to read or use the cluster's shared secret keystore: a missing entry or property, or the
 * keystore error that caused it.
 */
public class SharedSecretException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SharedSecretException(final String message) {
        super(message);
    }

    public SharedSecretException(final Throwable cause) {
        super(cause);
    }

    public SharedSecretException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
