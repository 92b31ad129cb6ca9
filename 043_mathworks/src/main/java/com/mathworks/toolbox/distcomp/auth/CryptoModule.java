package com.mathworks.toolbox.distcomp.auth;

import java.io.Serializable;

/**
 * Interface for classes which actually implement encryption/decryption.
 *
 * The encryptors and hashers returned are serializable; decryptors are not.
 */
public interface CryptoModule {

    /**
     * Serializable object which does encryption.
     */
    public interface Encryptor extends Serializable {
        /**
         * Encryptors are serializable, so this can run on a side that has no way to decrypt.
         */
        EncryptedObject encrypt(Erasable plain) throws CryptoException;

        /**
         * As encrypt, but using the given salt.
         */
        EncryptedObject encryptWithSalt(Erasable plain, byte[] salt) throws CryptoException;
    }

    /**
     * Object which does decryption.
     * Not serializable, so can only be used locally.
     */
    public interface Decryptor {
        /**
         * Decrypts an EncryptedObject previously produced by an Encryptor.
         */
        Erasable decrypt(EncryptedObject bytes) throws CryptoException;

        /**
         * As decrypt, but using the given salt.
         */
        Erasable decryptWithSalt(EncryptedObject encrypted, byte[] salt) throws CryptoException;
    }

    /**
     * Serializable object which produces hashes.
     */
    public interface Hasher extends Serializable {
        /**
         * Hashes the given input.
         *
         * @throws CryptoException If a cryptographic error occurs
         */
        public Erasable createHash(Erasable toHash) throws CryptoException;
    }
    
    /**
     * The Encryptor may be serialized and sent elsewhere.
     */
    Encryptor getEncryptor();

    /**
     * The Decryptor is not serializable and so can only be used in this process.
     */
    Decryptor getDecryptor();

    /**
     * The Hasher is serializable like the Encryptor, so hashing can happen away from this module.
     */
    Hasher getHasher();

    /*
     * Generates a random salt value.
     *
     * @param length The amount of salt
     * @return The generated salt value
     * @throws CryptoException If a cryptographic error occurs
     */
    byte[] createSalt(int length) throws CryptoException;   
}
