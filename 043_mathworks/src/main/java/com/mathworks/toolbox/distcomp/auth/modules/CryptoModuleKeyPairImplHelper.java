package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Helper class to encapsulate all cryptographic operations for public/private
 * keypairs. Operations using the shared algorithm instances are synchronized.
 */
final class CryptoModuleKeyPairImplHelper {

    private static final String RANDOM_ALGORITHM    = "SHA1PRNG";
    private static final String DIGEST_ALGORITHM    = "SHA-1";
    private static final String KEYPAIR_ALGORITHM   = "RSA";
    private static final String CIPHER_ALGORITHM    = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final int KEYPAIR_SIZE = 2048;

    private static MessageDigest sDigest;
    private static SecureRandom  sRandom;
    private static Cipher        sCipher;
    private static Signature     sSignature;

    //------------------------------------------------------------------
    // Initialisation methods.
    //------------------------------------------------------------------

    private static Cipher getCipher() throws CryptoException {
        try {
            return Cipher.getInstance(CIPHER_ALGORITHM);
        } catch (GeneralSecurityException cause) {
            throw new CryptoException("Failed to initialise cipher algorithm", cause);
        }
    }

    private static MessageDigest getDigest() throws CryptoException {
        try {
            return MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Failed to initialise digest/hash algorithm", e);
        }
    }

    private static SecureRandom getRandom() throws CryptoException {
        try {
            return SecureRandom.getInstance(RANDOM_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Failed to initialise random algorithm", e);
        }
    }

    private static Signature getSignature() throws CryptoException {
        try {
            return Signature.getInstance(SIGNATURE_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Failed to initialise signing algorithm", e);
        }
    }

    //------------------------------------------------------------------
    // Methods to do actual work.
    //------------------------------------------------------------------

    /**
     * Gets a newly generated {@link java.security.KeyPair}.
     * Each call to this method will result in the generation of a brand
     * new {@link java.security.KeyPair}. Use
     * {@link #encrypt} and {@link #decrypt} to
     * cryptograph data.
     * 
     * @throws CryptoException In the event of any type of issue.
     *
     * @return A newly generated {@link java.security.KeyPair}
     */
    static KeyPair generateKeyPair() throws CryptoException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEYPAIR_ALGORITHM);
            generator.initialize(KEYPAIR_SIZE);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException cause) {
            throw new CryptoException("Failed to initialise keypair algorithm", cause);
        }
    }

    /**
     * Decrypt bytes using private key.
     * 
     * @param aBytes Bytes to be decrypted.
     * @param aKey Key to use for decryption.
     *
     * @throws CryptoException In the event of decryption failing.
     *
     * @return Decrypted data
     */
    static synchronized byte[] decrypt(byte[] aBytes, Key aKey) throws CryptoException {
        if (sCipher == null) {
            sCipher = getCipher();
        }
        try {
            sCipher.init(Cipher.DECRYPT_MODE, aKey);
        } catch (InvalidKeyException cause) {
            throw new CryptoException("Failed to initialise decryption", cause);
        }
        try {
            return sCipher.doFinal(aBytes);
        } catch (GeneralSecurityException cause) {
            throw new CryptoException("Decryption failed", cause);
        }
    }

    /**
     * Encrypt bytes using public key.
     * 
     * @param aBytes Bytes to be encrypted.
     * @param aKey - Key to use for encryption.
     *
     * @throws CryptoException In the event of encryption failing.
     *
     * @return Encrypted data
     */
    static synchronized byte[] encrypt(byte[] aBytes, Key aKey) throws CryptoException {
        if (sCipher == null) {
            sCipher = getCipher();
        }
        try {
            sCipher.init(Cipher.ENCRYPT_MODE, aKey);
        } catch (InvalidKeyException cause) {
            throw new CryptoException("Failed to initialise encryption", cause);
        }
        try {
            return sCipher.doFinal(aBytes);
        } catch (GeneralSecurityException cause) {
            throw new CryptoException("Encryption failed", cause);
        }
    }

    /**
     * Gets a salt cryptographically.
     * Salt is a seed of randomness, with a size specified by the
     * parameter.
     * 
     * @param aSize Size of the salt to generate.
     *
     * @throws CryptoException In the event of salt generation failing.
     *
     * @return Cryptographically generated salt.
     */
    static synchronized byte[] createSalt(int aSize) throws CryptoException {
        if (sRandom == null) {
            sRandom = getRandom();
        }
        byte[] salt = new byte[aSize];
        sRandom.nextBytes(salt);
        return salt;
    }

    /**
     * Hashes bytes.
     * Hashing a value results in a new value 'signature' for the original. The same value
     * should hash to the same signature each time. A byte array of any size may be hashed,
     * however the hash will always be reduced to being a fixed size.
     * 
     * @param aBytes Bytes to hash.
     *
     * @throws CryptoException In the event of hashing failing.
     *
     * @return Hashed data.
     */
    static synchronized byte[] hash(byte[] aBytes) throws CryptoException {
        if (sDigest == null) {
            sDigest = getDigest();
        }
        return sDigest.digest(aBytes);
    }

    static synchronized byte[] sign(byte[] aData, PrivateKey aKey) throws CryptoException {
        if (sSignature == null) {
            sSignature = getSignature();
        }
        try {
            sSignature.initSign(aKey);
            sSignature.update(aData);
            return sSignature.sign();
        } catch (GeneralSecurityException cause) {
            throw new CryptoException("Failed to sign data", cause);
        }
    }

    static synchronized boolean verify(byte[] aData, byte[] aSignature, PublicKey aKey) throws CryptoException {
        if (sSignature == null) {
            sSignature = getSignature();
        }
        try {
            sSignature.initVerify(aKey);
            sSignature.update(aData);
            return sSignature.verify(aSignature);
        } catch (GeneralSecurityException cause) {
            throw new CryptoException("Failed to verify signature data", cause);
        }        
    }

}
