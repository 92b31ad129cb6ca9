package com.mathworks.toolbox.distcomp.util.security;

/**
 * A failure of the platform's security classes (key stores, key generation, SSL contexts) that
 * leaves the caller no way on: unchecked, it carries the security exception as its cause.
 */
public class FatalSecurityException extends RuntimeException {

    public FatalSecurityException(final Throwable cause) {
        super(cause);
    }

    public FatalSecurityException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
