/*
 * Signs and verifies byte data with an asymmetric key pair that each instance generates for
 * itself. The signer it hands out uses that pair's private key. The verifier holds no key and
 * checks against whatever public key the caller passes, so the public key must reach verifying
 * parties separately. The two static methods pass it through a JVM system property as a serialised
 * string.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.util.ObjectSerializer;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

public class SignatureModuleKeyPairImpl implements SignatureModule {
    
    private KeyPair fKeyPair;
    
    /**
     * Each instance creates a fresh pair, so two instances never share keys. A checked
     * CryptoException from generation becomes the unchecked UnknownModuleCreationErrorException.
     */
    public SignatureModuleKeyPairImpl() throws ModuleCreationException {
        try {
            fKeyPair = CryptoModuleHelper.INSTANCE.generateKeyPair();
        } catch (CryptoException generationError) {
            throw new UnknownModuleCreationErrorException(generationError);
        }
    }
    
    public PublicKey getPublicKey() {
        return fKeyPair.getPublic();
    }

    @Override
    public Signer getSigner() {
        // The anonymous signer keeps a reference to this module and signs the input bytes with its
        // private key.
        return new Signer() {
            @Override
            public byte[] sign(final Erasable input) throws CryptoException {
                return CryptoModuleHelper.INSTANCE.sign(
                    input.get(),
                    fKeyPair.getPrivate()
                );
            }
        };
    }

    @Override
    public Verifier getVerifier() {
        // The verifier has no instance fields, so every instance behaves the same and returning a
        // new one per call carries no state.
        return new SignatureVerifier();
    }
    
    /**
     * Immutable verifier.
     */
    private static final class SignatureVerifier implements Verifier {
        
        @SuppressWarnings("PMD.ImmutableField")
        private static final long serialVersionUID = 4482597257646419954L;
        
        @Override
        public void verify(final Erasable message, final byte[] signature, final PublicKey publicKey) throws CryptoException {
            // A false result from the helper becomes SignatureVerificationException, so failure
            // shows only as the throw; a normal return means the signature matched.
            if (! CryptoModuleHelper.INSTANCE.verify(message.get(), signature, publicKey)) {
                throw new SignatureVerificationException();
            }
        }
        
    }
    
    /**
     * Writes the serialised public key to the system properties.
     */
    public static void writePublicKeyToProperties(final PublicKey pubKey) {
        try {
            // Both methods must use this exact property name, and the value lives only in this
            // JVM's system properties.
            System.setProperty("com.mathworks.toolbox.distcomp.mjs.jobmanager.serializedPublicKey",
                               ObjectSerializer.serializeToString(pubKey));
        } catch (IOException ex) {
            // The failure is rethrown unchecked, since ModuleCreationException extends
            // RuntimeException.
            throw new UnableToSerializePublicKeyToStringException(ex);
        }
    }
    
    /**
     * Reads the serialised public key from the system properties.
     */
    public static PublicKey readPublicKeyFromProperties() throws ClassNotFoundException, IOException {
        // Whatever the deserialised object is gets cast to PublicKey, so a property holding
        // another type fails with ClassCastException.
        return (PublicKey) (ObjectSerializer.deserializeFromString(
            System.getProperty("com.mathworks.toolbox.distcomp.mjs.jobmanager.serializedPublicKey")
        ));
    }
    
    
    // Exceptions
    
    private static class UnknownModuleCreationErrorException extends ModuleCreationException {
        UnknownModuleCreationErrorException(final Throwable cause) {
            super(cause);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            // The catalogue text embeds the cause's message, so the underlying generation error
            // shows through.
            return new mjs.UnknownModuleCreationError(getCause().getMessage());
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.UnknownModuleCreationError(getCause().getLocalizedMessage());
        }
    }
    
    private static class UnableToSerializePublicKeyToStringException extends ModuleCreationException {
        UnableToSerializePublicKeyToStringException(final Throwable cause) {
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
