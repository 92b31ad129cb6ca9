package com.mathworks.toolbox.distcomp.auth;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * Interface to a signature implementation comprising signer (i.e. an object to
 * generate signatures) and verifier (i.e. an object to verify signatures).
 * Since the implementation must ensure that a key-pair exists, it will be
 * created and shut down as a single object. The access to all these methods
 * should be guaranteed to be serial with respect to the current thread.
 */
public interface SignatureModule {

    /**
     * Simple interface that can create signatures for byte arrays.
     */
    public interface Signer {

        /**
         * Takes an Erasable so the caller can erase the input afterwards; signing failures surface
         * as CryptoException.
         */
        public byte[] sign(Erasable data) throws CryptoException;
    }

    /**
     * Marker class for signature verification exception
     */
    public class SignatureVerificationException extends CryptoException {

        /**
         * A CryptoException subclass, so callers that catch CryptoException, such as
         * SignedPlainCredentials.checkSignature, also catch verification failures.
         */
        public SignatureVerificationException(String message) {
            super(message);
        }
    }

    /**
     * Simple interface that can verify signatures for byte arrays.
     */
    public interface Verifier extends Serializable {

        /**
         * Returns normally only when the signature matches; any mismatch or failure is signalled
         * by throwing.
         */
        public void verify(Erasable data, byte[] signature, PublicKey senderPublicKey) throws CryptoException;
    }

    /**
     * Return an implementation of <code>Signer</code> capable of generating
     * signatures for byte arrays. This must be closed in the same thread that
     * it is created by ensuring that all accesses to <code>Signer</code> and
     * <code>Verifier</code> instances within a module come from a single
     * thread.
     *
     */
    public Signer getSigner();

    /**
     * Return an implementation of <code>Verifier</code> capable of checking
     * signatures on byte arrays. This must be closed in the same thread that it
     * is created.
     *
     */
    public Verifier getVerifier();
}
