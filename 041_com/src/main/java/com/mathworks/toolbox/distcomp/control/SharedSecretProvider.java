/*
 * Loads the shared secret from a key store path that subclasses supply, and caches the first
 * loaded instance in an atomic reference so later calls to get return that same object. An
 * IOException while loading is turned into a CryptoException subclass whose message id carries the
 * failing path.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

abstract class SharedSecretProvider {

    private final AtomicReference<SharedSecret> fSharedSecret = new AtomicReference<SharedSecret>(null);

    SharedSecret get() throws CryptoException {
        // The argument is evaluated before compareAndSet, so the key store is read on every call;
        // only the first secret stored is kept and returned, and a load that throws stores
        // nothing.
        fSharedSecret.compareAndSet(null, getFromPath(getKeyStorePath()));
        return fSharedSecret.get();
    }

    abstract String getKeyStorePath();

    private SharedSecret getFromPath(String keyStorePath) throws CryptoException {
        try {
            return new SharedSecret(keyStorePath);
        } catch (IOException e) {
            throw new FailedToLoadSharedSecretException(e, keyStorePath);
        }
    }

    private static final class FailedToLoadSharedSecretException extends CryptoException {

        private static final long serialVersionUID = 1L;
        private final BaseMsgID fBaseMsgID;

        private FailedToLoadSharedSecretException(Throwable cause, String keyStorePath) {
            super(cause);
            fBaseMsgID = new mjs.FailedToLoadSharedSecret(keyStorePath);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
