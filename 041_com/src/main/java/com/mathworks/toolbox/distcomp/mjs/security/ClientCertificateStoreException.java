package com.mathworks.toolbox.distcomp.mjs.security;

/**
 * Unchecked failure to read or use the client certificate store: a missing entry or property, or the
 * keystore error that caused it.
 */
public class ClientCertificateStoreException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ClientCertificateStoreException(final String message) {
        super(message);
    }

    public ClientCertificateStoreException(final Throwable cause) {
        super(cause);
    }
}
