/*
 * Checked exception for cryptographic failures, carrying a message and optionally the underlying
 * cause it wraps.
 */
package com.mathworks.toolbox.distcomp.auth;

/**
 * Wrapper for checked cryptographic exceptions.
 */
public class CryptoException extends Exception {
    public CryptoException(String pMessage) {
        super(pMessage);
    }

    public CryptoException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
