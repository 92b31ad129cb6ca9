/*
 * Creates pass-through sessions for EncryptionAlgorithm.NONE: each has a random UUID, exposes an
 * empty key array, and builds decryptors that return their input unchanged, so data moves through
 * the session machinery without being transformed.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.UUID;

final class UnencryptedSessionFactory implements SessionFactory {

    private static final class UnecryptedSession implements Session {

        /**
         * One shared zero-length array, returned for the key bytes of every session.
         */
        private static final byte[] EMPTY_BYTES = new byte[0];

        private final UUID fSessionID;
        private final EncryptionAlgorithm fEncryptionAlgorithm;

        UnecryptedSession(final UUID sessionID, final EncryptionAlgorithm encryptionAlgorithm) {
            fSessionID = sessionID;
            fEncryptionAlgorithm = encryptionAlgorithm;
        }

        /**
         * Nothing to release, because the session holds no key material.
         */
        public void destroy() {
            // do nothing
        }

        public byte[] getEncryptorKeyBytes() {
            return EMPTY_BYTES;
        }

        /**
         * The argument is ignored; each call returns a new decryptor whose decrypt hands back the
         * very array it was given.
         */
        public Decryptor createDecryptor(final byte[] queueIDHash) throws CryptoException {
            return new Decryptor() {
                @Override
                public byte[] decrypt(final byte[] encryptedData) throws CryptoException {
                    return encryptedData;
                }
                @Override
                public void destroy() {
                	//do nothing;
                }
            };
        }

        public UUID getSessionID() {
            return fSessionID;
        }

        public EncryptionAlgorithm getEncryptionAlgorithm() {
            return fEncryptionAlgorithm;
        }
    }

    public Session createSession(final EncryptionAlgorithm encryptionAlgorithm) {
        // The assertion is checked only when assertions are enabled; otherwise the session is
        // still built with NONE whatever was passed in.
        assert encryptionAlgorithm == EncryptionAlgorithm.NONE;
        return new UnecryptedSession(UUID.randomUUID(), EncryptionAlgorithm.NONE);
    }
}
