package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

import java.io.Serializable;

/**
 * Interface for a pluggable module which provides encyption/decryption
 * functions and marker objects acting as roles for primatives encrypted by a
 * specific encryptor.
 *
 */
public interface CryptoModule {
    /**
     * Returns an object which can encrypt the given object according to it's
     * predetermined algorithm.
     *
     * @return An isntance of an Encryptor to encrypt objects.
     * @throws CryptoException if the encryptor cannot be retrieved
     */
    public Encryptor getEncryptor() throws CryptoException;

    /**
     * Returns an object which can decrypt objects according to a predetermined
     * algorithm. This could be one which can decrypt any algorithm but along
     * with an associated salt to use with the decryption, or it could a single
     * decrypt which assumes that the object is decrypted with a salt as part
     * of the object.
     *
     * @return An instance of a decryptor which can descrypt a specific,
     * contracted type.
     * @throws CryptoException if the decryptor cannot be retrieved
     */
    public Decryptor getDecryptor() throws CryptoException;

    /**
     * Interface for objects that create a hash
     */
    public interface Hasher extends Serializable {
        
        /**
         * Given some erasable data, this creates a hash from it.  It may, or
         * may not use a salt.
         *
         * @param data the object to hash
         *
         * @return The hashed object.
         */
        public Erasable createHash(Erasable data);

        /**
         * Names the algorithm behind createHash. Because Hasher is Serializable, this travels with
         * the hasher when the consumer config is sent on.
         */
        public DigestAlgorithm getDigestAlgorithm();
    }
    
    /**
     * Interface for decrypting objects.
     */
    public interface Decryptor {
        /**
         * Given the encrypted object, this will return the decrypted object.
         * The object requires a salt to aid with the decryption. It must have
         * known, deterministic behaviour and must be exactly the same as that
         * used when encrypting the object.
         *
         * <i>
         * Note: While the Encryptor will potentially generate a new salt with
         * every call to encrypt(...), this same salt is not used again. Using
         * this method here will allow such encryption to work because the salt
         * used to encrypt can be found from the code object for this decryption
         * process. Thus, ANY normal use of encrypt/decrypt will be able to use
         * the normal {@link #decrypt(EncryptedObject)} method.
         * </i>
         *
         * @param object the encrypted object to decrypt
         * @param salt the salt to use when decrypting the object
         * @return The value of the decrypted object.
         * @throws CryptoException if the object could not be decrypted
         */
        public Erasable decryptWithSalt(EncryptedObject object, byte[] salt)
        throws CryptoException;

        /**
         * Given the encrypted object, this will return the decrypted object.
         * The salt is assumed to be a part of the encrypted object and thus
         * does not have to be included in the call.
         *
         * @param object the encrypted object to decrypt
         * @return The value of the decrypted object.
         * @throws CryptoException if the object could not be decrypted
         */
        public Erasable decrypt(EncryptedObject object)
        throws CryptoException;
    }

    /**
     * Interface for encrypting objects.
     */
    public interface Encryptor {
        /**
         * Creates a salt of the specified number of bytes.
         *
         * @param length the number of bytes for the salt
         * @return the generated salt
         */
        public byte[] createSalt(int length);

        /**
         * Given the object, this will return the encrypted object. The object
         * is encrypted with a salt which is departmentalised from the object
         * it is encrypted with. This is done to ensure that the salt does not
         * get mismatched from an object.
         *
         * @param object the object to encrypt
         * @return The encrypted object.
         * @throws CryptoException if the object could not be encrypted
         */
        public EncryptedObject encrypt(Erasable object)
        throws CryptoException;

        /**
         * Given the object and a salt, this will return the encrypted object.
         * The same salt can be used with the same object and return the same
         * results each time.
         *
         * @param object the object to encrypt
         * @param salt the salt to use
         * @return The encrypted object.
         * @throws CryptoException if the object could not be encrypted
         */
        public EncryptedObject encryptWithSalt(Erasable object, byte[] salt)
        throws CryptoException;
    }

}
