/*
 * Declares a pluggable cipher: implementations supply an Encryptor and a Decryptor that turn an
 * Erasable into an EncryptedObject and back, with or without a caller-supplied salt, plus creation
 * of random salts.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import java.io.Serializable;

public interface CryptoModule {

    Encryptor getEncryptor() throws CryptoException;

    Decryptor getDecryptor() throws CryptoException;

    /**
     * Creates a fixed length array of random bytes
     *
     * @param length desired length of the array
     */
    byte[] createSalt(int length);

    interface Encryptor {
        EncryptedObject encryptWithSalt(Erasable password, byte[] salt) throws CryptoException;

        EncryptedObject encrypt(Erasable password) throws CryptoException;
    }

    interface Decryptor {
        Erasable decryptWithSalt(EncryptedObject password, byte[] salt) throws CryptoException;

        Erasable decrypt(EncryptedObject password) throws CryptoException;
    }

    /**
     * Unlike the other nested types, this one must be serializable.
     */
    interface Hasher extends Serializable {
        Erasable createHash(Erasable salt);
    }
}
