/*
 * Signs data with a key pair generated at construction and checks signatures against a
 * caller-supplied public key, both through the shared CryptoModuleHelper. The public key can be
 * passed around as a serialized string in a JVM system property, written by one static method and
 * read back by the other. Failures in key generation or serialization surface as
 * ModuleCreationException subtypes whose messages come from their cause.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.util.ObjectSerializer;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

public class SignatureModuleKeyPairImpl implements SignatureModule {

    private KeyPair fKeyPair;


    /**
     * Generates a new pair on each construction; a CryptoException is wrapped so callers see only
     * ModuleCreationException.
     */
    public SignatureModuleKeyPairImpl() throws ModuleCreationException {
        try {
            fKeyPair = CryptoModuleHelper.INSTANCE.generateKeyPair();
        } catch (CryptoException cryptoEx) {
            throw new UnknownModuleCreationErrorException(cryptoEx);
        }
    }

    public PublicKey getPublicKey() {
        return fKeyPair.getPublic();
    }

    @Override
    public Signer getSigner() {
        // Each signer signs with this instance's private key, so its signatures are to be checked
        // against getPublicKey() of this same instance.
        return new Signer() {
            @Override
            public byte[] sign(Erasable original) throws CryptoException {
                return CryptoModuleHelper.INSTANCE.sign(original.get(), fKeyPair.getPrivate());
            }
        };
    }

    @Override
    public Verifier getVerifier() {
        return new SignatureVerifier();
    }

    /**
     * Stateless: it uses the public key given to verify, not this module's pair, and turns a false
     * result into SignatureVerificationException.
     */
    private static final class SignatureVerifier implements Verifier {

        @Override
        public void verify(Erasable original, byte[] signature, PublicKey publicKey) throws CryptoException {

            if (!CryptoModuleHelper.INSTANCE.verify(original.get(), signature, publicKey)) {
                throw new SignatureVerificationException();
            }
        }
    }

    /**
     * Overwrites any earlier value of the property; since no throws clause is declared, the
     * wrapping exception is unchecked.
     */
    public static void writePublicKeyToProperties(final PublicKey publicKey) {
        try {
            System.setProperty("com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey", ObjectSerializer.serializeToString(publicKey));
        } catch (IOException ioEx) {
            throw new UnableToSerializePublicKeyToStringException(ioEx);
        }
    }

    /**
     * Deserializes the string stored by writePublicKeyToProperties and casts the result to
     * PublicKey.
     */
    public static PublicKey readPublicKeyFromProperties() throws ClassNotFoundException, IOException {
        return (PublicKey)ObjectSerializer.deserializeFromString(System.getProperty("com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey"));
    }

    private static class UnknownModuleCreationErrorException extends ModuleCreationException {

        UnknownModuleCreationErrorException(Throwable cause) {
            super(cause);
        }

        /**
         * Builds the message from the cause's message at call time.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.UnknownModuleCreationError(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.UnknownModuleCreationError(getCause().getLocalizedMessage());
        }
    }

    private static class UnableToSerializePublicKeyToStringException extends ModuleCreationException {

        UnableToSerializePublicKeyToStringException(Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.UnableToSerializePublicKeyToString(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.UnableToSerializePublicKeyToString(getCause().getLocalizedMessage());
        }
    }
}
