package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Implementation of the CryptoModule which uses no methods of encryption
 * and simply holds plain text within an EncryptedObject.
 * <p/>
 * The "encryption" stores the bytes of an Erasable inside an EncryptedObject,
 * and the "decryption" merely retrieves those bytes and gives back the plain
 * text within an Erasable.
 * <p/>
 * Note: This means that no encryption takes place.
 */
public final class CryptoModuleTrivialImpl implements CryptoModule
{
    /**
     * Created on first use by getRandom and then reused for every salt.
     */
    private Random fRandom;

    public CryptoModuleTrivialImpl()
    {
        // Nothing to do.
    }

    /**
     * See CryptoModule.getEncryptor.
     * @return Encryptor
     */
    public Encryptor getEncryptor()
    {
        return new TrivialEncryptor();
    }

    /**
     * Keeps no state, so it can be serialised and handed out. The EncryptedObject it returns holds
     * the input bytes unencrypted.
     */
    private static class TrivialEncryptor implements Encryptor, Serializable {

        /**
         * This implementation merely takes the supplied /unencrypted/ bytes
         * and creates an EncryptedObject from them. No real encryption takes
         * place, the result is still plain text.
         * @param input The plain text to wrap
         * @return The plain text as an EncryptedObject instance.
         */
        @Override
        public EncryptedObject encrypt(final Erasable input)
        {
            return new EncryptedObject(input.get());
        }

        /**
         * This implementation ignores the salt and behaves like encrypt.
         * No real encryption takes place, the result is still plain text.
         * @param input the plain text to wrap
         * @param salt the salt bytes, in this case not used
         * @return the plain text as an EncryptedObject instance.
         */
        @Override
        public EncryptedObject encryptWithSalt(final Erasable input, final byte[] salt)
        {
            // The salt is ignored here and in decryptWithSalt. Data "salted" by this module
            // therefore carries no salt prefix and decrypts with any salt.
            return encrypt(input);
        }
    }

    /**
     * See CryptoModule.getDecryptor
     */
    public Decryptor getDecryptor()
    {
        // A new anonymous decryptor on each call; unlike TrivialEncryptor it is not Serializable.
        return new Decryptor() {
            public Erasable decrypt(final EncryptedObject token) {
                // Just create an Erasable around the stored bytes
                return new Erasable(token.get());
            }

            /**
             * This implementation does not use salt, having no security
             * module this method just performs a plain text decrypt.
             * @param token the EncryptedObject holding the plain text bytes.
             * @param salt the bytes for the salt, in this case not used.
             * @return the plain text
             */
            public Erasable decryptWithSalt(final EncryptedObject token, final byte[] salt) {
                return decrypt(token);
            }
        };
    }

    /**
     * @param sizeBytes the number of bytes to make the salt.
     * @return the salt bytes
     */
    public byte [] createSalt(final int sizeBytes)
    {
        // A sizeBytes of zero gives an empty salt; a negative value throws
        // NegativeArraySizeException.
        final byte [] salt = new byte [sizeBytes];

        getRandom().nextBytes(salt);

        return salt;
    }

    private Random getRandom()
    {
        if (fRandom == null) {
            fRandom = new SecureRandom();
        }

        return fRandom;
    }
}
