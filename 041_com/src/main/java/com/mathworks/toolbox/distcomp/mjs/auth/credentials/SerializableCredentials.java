package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import org.apache.commons.lang3.SerializationUtils;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.Serializable;

/**
 * Credentials that tie a single user identity to the serialized bytes of any
 * {@link Serializable} object. When prepared with encryption enabled, the bytes
 * are encrypted with the supplied salt.
 */
public final class SerializableCredentials implements NontransferableCredentials {
    private UserIdentity fUserIdentity;
    private Erasable fBytes;

    // Package-private: wraps already-serialized bytes directly.
    SerializableCredentials(UserIdentity identity, Erasable encryptedBytes) {
        fUserIdentity = identity;
        fBytes = encryptedBytes;
    }

    /**
     * Create SerializableCredentials from a Serializable object.
     */
    public SerializableCredentials(UserIdentity identity, Serializable serializableObject) {
        this(identity, new Erasable(SerializationUtils.serialize(serializableObject)));
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * Each call deserializes the stored bytes again, so every call returns a new object.
     */
    public Object getObject() {
        return SerializationUtils.deserialize(fBytes.get());
    }

    public void erase() {
        fBytes.erase();
    }

    /**
     * When encrypt is false, salt and encryptor are not used and may be null; the bytes are passed
     * on unencrypted.
     */
    public EncryptedSerializableCredentials prepare(boolean encrypt, byte[] salt, CryptoModule.Encryptor encryptor) throws CredentialCreationException {
        if (!encrypt) {
            return new EncryptedSerializableCredentials(fUserIdentity, fBytes);
        }
        
        try {
            EncryptedObject bytes = encryptor.encryptWithSalt(fBytes, salt);
            return new EncryptedSerializableCredentials(fUserIdentity, bytes);
        } catch (CryptoException e) {
            // The CryptoException is wrapped together with the identity whose bytes could not be
            // encrypted.
            throw new EncryptFailedException(fUserIdentity, e);
        }
    }
}
