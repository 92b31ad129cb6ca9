/*
 * Encrypts messages directly with the public key of a key pair and decrypts them with the private
 * key, delegating the cryptography to CryptoModuleHelper. Each call to getEncryptor or
 * getDecryptor builds a new object holding one half of the pair. The salted variants prepend the
 * salt before encryption. On decryption they check and strip the salt, and they reject plaintext
 * shorter than the salt.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

public class CryptoModuleKeyPairImpl implements CryptoModule
{
    /**
     * Initializes the helper once at class load, before any encryptor or decryptor created here
     * uses it.
     */
    static
    {
        CryptoModuleHelper.INSTANCE.initialize();
    }

    private KeyPair fKeyPair;

    public CryptoModuleKeyPairImpl(KeyPair keyPair)
    {
        fKeyPair = keyPair;
    }

    public Encryptor getEncryptor()
    {
        return new KeyPairEncryptor(fKeyPair.getPublic());
    }

    /**
     * The serialVersionUID is fixed, so changing it or the field layout stops previously
     * serialized encryptors from deserializing.
     */
    private static class KeyPairEncryptor implements Encryptor, Serializable
    {
        private static final long serialVersionUID = -2556817106288186261L;

        private PublicKey iPublicKey;

        KeyPairEncryptor(PublicKey publicKey)
        {
            iPublicKey = publicKey;
        }

        public EncryptedObject encrypt(Erasable message) throws CryptoException
        {
            // The whole message is passed to the public-key step; there is no symmetric layer
            // here.
            return CryptoModuleHelper.INSTANCE.encryptKeyPair(message.get(), iPublicKey);
        }

        @Override
        public EncryptedObject encryptWithSalt(Erasable message, byte[] salt) throws CryptoException
        {
            // The salt goes in front of the message, which is the layout decryptWithSalt expects.
            return encrypt(Erasable.concat(salt, message.get()));
        }

        @Override
        public byte[] createSalt(int saltLength)
        {
            return CryptoModuleHelper.INSTANCE.createSalt(saltLength);
        }
    }

    public Decryptor getDecryptor()
    {
        return new KeyPairDecryptor(fKeyPair.getPrivate());
    }

    private static class KeyPairDecryptor implements Decryptor
    {
        private PrivateKey iPrivateKey;

        KeyPairDecryptor(PrivateKey privateKey)
        {
            iPrivateKey = privateKey;
        }

        public Erasable decrypt(EncryptedObject encryptedMessage) throws CryptoException
        {
            // Decrypts the entire object with the private key and wraps the plaintext bytes.
            return new Erasable(
                CryptoModuleHelper.INSTANCE.decryptKeyPair(encryptedMessage, iPrivateKey));
        }

        @Override
        public Erasable decryptWithSalt(EncryptedObject encryptedMessage, byte[] salt)
                throws CryptoException
        {
            Erasable saltedMsg = decrypt(encryptedMessage);
            int saltLength =  salt.length;

            // With an empty salt nothing was prepended, so the plaintext is returned as is.
            if(saltLength == 0)
            {
                return saltedMsg;
            }

            byte[] saltInMsg = new byte[saltLength];
            // The copy is capped at the available bytes, so a short plaintext does not throw here.
            // The length check below then rejects it. For example, an 8-byte salt and 5-byte
            // plaintext copy 5 bytes, then throw SaltMismatchException.
            System.arraycopy(saltedMsg.get(), 0, saltInMsg, 0, Math.min(saltLength, saltedMsg.get().length));

            if(saltedMsg.get().length < saltLength || !Arrays.equals(salt, saltInMsg))
            {
                throw new SaltMismatchException();
            }

            // After a successful salt match the message is everything past the salt.
            byte[] msg = new byte[saltedMsg.get().length - saltLength];
            System.arraycopy(saltedMsg.get(), saltLength, msg, 0, msg.length);

            // Erases the salted plaintext once the message has been copied out.
            saltedMsg.erase();
            return new Erasable(msg);
        }
    }

    /**
     * A Hasher whose methods always throw an UnsupportedOperationException, so that
     * calls to createHash are invalid. SecureHasher should be used instead.
     */
    @Deprecated
    private static class KeyPairHasher implements Hasher
    {
        private static final long serialVersionUID = 4498070618029360779L;

        public Erasable createHash(Erasable message)
        {
            throw new UnsupportedOperationException(
                "KeyPairHasher should not be used. " +
                "Use com.mathworks.toolbox.distcomp.mjs.auth.modules.SecureHasher instead.");
        }

        public DigestAlgorithm getDigestAlgorithm()
        {
            throw new UnsupportedOperationException(
                "KeyPairHasher should not be used. " +
                "Use com.mathworks.toolbox.distcomp.mjs.auth.modules.SecureHasher instead.");
        }
    }
}
