/*
 * Pass-through module: the encryptor wraps the message bytes in an EncryptedObject and the
 * decryptor wraps them back in an Erasable. The salted methods ignore the salt in both directions,
 * so salted encryption and decryption still round-trip.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.Serializable;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Does nothing: messages pass through unencrypted.
 */
public final class CryptoModuleTrivialImpl implements CryptoModule
{
    public Encryptor getEncryptor()
    {
        return new TrivialEncryptor();
    }

    private static class TrivialEncryptor implements Encryptor, Serializable
    {
        private static final long serialVersionUID = 6052662282226794519L;

        public EncryptedObject encrypt(Erasable bytes)
        {
            return new EncryptedObject(bytes.get());
        }

        @Override
        public EncryptedObject encryptWithSalt(Erasable message, byte[] salt)
        {
            // The salt is not prepended here, and decryptWithSalt does not strip one, so the pair
            // stays consistent.
            return encrypt(message);
        }

        @Override
        public byte[] createSalt(int saltLength)
        {
            return createRandomSalt(saltLength);
        }

        private static byte[] createRandomSalt(int saltLength)
        {
            // A zero length gives an empty salt; a negative length throws
            // NegativeArraySizeException.
            byte[] salt = new byte[saltLength];

            ThreadLocalRandom.current().nextBytes(salt);
            return salt;
        }
    }

    public Decryptor getDecryptor()
    {
        // A new anonymous decryptor is returned on each call.
        return new Decryptor()
        {
            public Erasable decrypt(EncryptedObject encryptedBytes)
            {
                return new Erasable(encryptedBytes.get());
            }

            @Override
            public Erasable decryptWithSalt(EncryptedObject encryptedMessage, byte[] salt)
            {
                return decrypt(encryptedMessage);
            }
        };

    }
}
