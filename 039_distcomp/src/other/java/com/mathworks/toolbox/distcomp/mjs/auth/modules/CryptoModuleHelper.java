/*
 * Holds one shared set of JCA objects, created once by the enum constructor and reused by every
 * caller: an AES/CBC cipher, an RSA cipher, a SHA-1 digest, a SHA1PRNG random source and a
 * SHA512withRSA signer. The package-level methods for encryption, decryption, salting, hashing and
 * signing are synchronized on the instance. Cipher operations hand the shared cipher to a static
 * helper that re-inits it and turns JCA exceptions into checked CryptoException subclasses
 * carrying message IDs. Salt helpers prepend random bytes to a payload and later check and strip
 * them. initialize() is meant to run before first use so the random source seeds itself up front,
 * while key-pair generation builds its own generator on each call.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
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
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public enum CryptoModuleHelper
{
	/**
	 * The sole enum constant; the JVM constructs it once, so every caller in the process shares
	 * the cipher, digest, random and signature objects below.
	 */
	INSTANCE;
	
	
    // Crypto Algorithms used.
    private final static String SYMMETRIC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * A bare "RSA" transformation leaves mode and padding to the provider; with the usual PKCS#1
     * v1.5 default and 2048-bit keys, one encryptKeyPair call takes at most 256 - 11 = 245 bytes
     * and yields 256 bytes of ciphertext.
     */
    private final static String KEY_PAIR_CIPHER_ALGORITHM  = "RSA";
    /**
     * Used only by hash(); signing uses its own SHA-512 digest inside SIGNATURE_ALGORITHM.
     */
    private final static String DIGEST_ALGORITHM           = "SHA-1";
    private final static String KEY_PAIR_ALGORITHM         = "RSA";
    private final static int    KEY_PAIR_SIZE              = 2048;           
    /**
     * Naming SHA1PRNG fixes the generator type; it seeds itself on its first nextBytes call
     * because nothing here calls setSeed first.
     */
    private final static String RANDOM_ALGORITHM           = "SHA1PRNG";
    private final static String SIGNATURE_ALGORITHM        = "SHA512withRSA";

    /**
     * These shared JCA objects, apart from SecureRandom, hold per-operation state; every use goes
     * through a synchronized method of this instance, which serializes access.
     */
    private Cipher fSymmetricCipher;
    private Cipher fKeyPairCipher;
    private MessageDigest fDigest;
    private SecureRandom fRandom;
    private Signature fSignature;
    
    /**
     * Guarded by the instance lock, and set only after the first successful seeding in
     * initialize().
     */
    private boolean fInitialized = false;
    
    /**
     * Runs during enum class initialisation; if any create* call throws, the class fails to
     * initialise, the first INSTANCE access sees ExceptionInInitializerError and later ones
     * NoClassDefFoundError.
     */
    private CryptoModuleHelper()
    {
        fSymmetricCipher = createSymmetricCipher();
        fKeyPairCipher = createKeyPairCipher();
        fDigest = createDigest();
        // fRandom is seeded on first use; see initialize()
        fRandom = createRandom();
        fSignature = createSignature();
    }    
    
    //------------------------------------------
    // Key pair generation (while catching Exceptions)
    //------------------------------------------    
    
    public KeyPair generateKeyPair() throws CryptoException
    {
    	try
    	{
    		// Uses a fresh generator on each call and touches no shared field, which is why this
    		// method needs no lock; the generator draws randomness from the platform default, not
    		// from fRandom.
    		KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KEY_PAIR_ALGORITHM);
    		keyGen.initialize(KEY_PAIR_SIZE);
    		return keyGen.generateKeyPair();
    	}
    	catch (NoSuchAlgorithmException e)
    	{
    		// Only a missing algorithm is converted to the checked CryptoException subtype;
    		// anything else thrown here propagates unchanged.
    		throw new FailedToInitializeKeyPairAlgorithmException(e);
    	}
    }
    
    //----------------------------------------
    // Decryption (while catching Exceptions)
    //----------------------------------------
    
    synchronized byte[] decryptKeyPair(EncryptedObject encryptedObject, PrivateKey privateKey) throws CryptoException 
    {
    	// Key-pair decryption takes no IV: the whole ciphertext goes through one doFinal with the
    	// private key.
    	return decrypt(getKeyPairCipher(), encryptedObject, privateKey);
    }
    
    synchronized byte[] decryptSymmetric(EncryptedObject encryptedObject, Key key) throws CryptoException
    {
    	// Needs the IV that encryptSymmetric stored in the EncryptedObject's parameters;
    	// encryptKeyPair stores no IV.
    	return decryptAES(getSymmetricCipher(), encryptedObject, key);
    }
    
    /**
     * Init and doFinal sit in separate try blocks, so an unusable key is reported as
     * FailedToInitializeDecryptionException while corrupt data, bad padding or a wrong-size block
     * is reported as DecryptionFailedException.
     */
    private static byte[] decrypt(Cipher cipher, EncryptedObject encryptedObject, Key key) throws CryptoException {
        try
        {
            // Re-initialising on every call discards any state the shared cipher kept from the
            // previous operation, in either mode.
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        catch (InvalidKeyException e)
        {
            throw new FailedToInitializeDecryptionException(e);
        }
        
        // perform decryption
        try
        {
        	return cipher.doFinal(encryptedObject.get());
        }
        catch (GeneralSecurityException e)
        {
            throw new DecryptionFailedException(e);
        }
    }
    
    private static byte[] decryptAES(Cipher cipher, EncryptedObject encryptedObject, Key key) throws CryptoException {
        try
        {
            // CBC needs the exact IV chosen at encryption; a stored array that is not 16 bytes
            // long makes init throw InvalidAlgorithmParameterException, which is reported here as
            // an initialisation failure.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptedObject.getParameters()));
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            throw new FailedToInitializeDecryptionException(e);
        }
        
        // perform decryption
        try
        {
        	// A wrong key or altered ciphertext usually breaks the PKCS5 padding check here, so it
        	// surfaces as a BadPaddingException wrapped in DecryptionFailedException.
        	return cipher.doFinal(encryptedObject.get());
        }
        catch (GeneralSecurityException e)
        {
            throw new DecryptionFailedException(e);
        }
    }
    
    //----------------------------------------
    // Encryption (while catching Exceptions)
    //----------------------------------------
    
    synchronized EncryptedObject encryptKeyPair(byte[] bytes, PublicKey publicKey) throws CryptoException 
    {
    	// The public key encrypts, so only the matching private key given to decryptKeyPair can
    	// recover the bytes.
    	return encrypt(getKeyPairCipher(), bytes, publicKey);
    }
    
    synchronized EncryptedObject encryptSymmetric(byte[] bytes, Key key) throws CryptoException
    {
    	// Uses the same AES cipher as decryptSymmetric; the instance lock keeps an encryption and
    	// a decryption from re-initialising it under each other.
    	return encryptAES(getSymmetricCipher(), bytes, key);
    }
    
    /**
     * Declared static synchronized, so it takes the class lock on top of the instance lock its
     * callers already hold.
     */
    private synchronized static EncryptedObject encryptAES(Cipher cipher, byte[] bytes, Key key) throws CryptoException {
    	/* Initialize cipher */
    	try 
    	{
    		// No IV is supplied, so the provider generates a fresh random one on each init, and
    		// encrypting the same bytes twice gives different ciphertexts.
    		cipher.init(Cipher.ENCRYPT_MODE, key);
    	}
    	catch (InvalidKeyException e) 
    	{
    		throw new FailedToInitializeEncryptionException(e);
    	}

    	/* Encrypt bytes */
    	try 
    	{
    		// The generated IV is read back and stored beside the ciphertext because decryptAES
    		// needs it; PKCS5 padding rounds the output up to the next multiple of 16, so 20
    		// plaintext bytes give 32 and exactly 16 bytes also give 32.
    		byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
    		return new EncryptedObject(cipher.doFinal(bytes), iv);
    	}
    	catch (GeneralSecurityException e) 
    	{
    		throw new EncryptionFailedException(e);
    	}
    }
    
    /**
     * RSA counterpart of encryptAES; input over the size limit fails in doFinal with
     * IllegalBlockSizeException, which is reported as EncryptionFailedException.
     */
    private synchronized static EncryptedObject encrypt(Cipher cipher, byte[] bytes, Key key) throws CryptoException {
    	/* Initialize cipher */
    	try 
    	{
    		cipher.init(Cipher.ENCRYPT_MODE, key);
    	}
    	catch (InvalidKeyException e) 
    	{
    		throw new FailedToInitializeEncryptionException(e);
    	}

    	/* Encrypt bytes */
    	try 
    	{
    		// No parameters are stored because this RSA encryption uses no IV.
    		return new EncryptedObject(cipher.doFinal(bytes));
    	}
    	catch (GeneralSecurityException e) 
    	{
    		throw new EncryptionFailedException(e);
    	}

    }
    
    //-------------Salt--------------- 
    
    synchronized byte[] createSalt(int nbrBytes)
    {
    	// A count of 0 gives an empty array, which addSalt and removeSalt treat as no salt; a
    	// negative count throws NegativeArraySizeException.
    	byte [] salt = new byte[nbrBytes];
    	getRandom().nextBytes(salt);
    	return salt;
    }
    
    synchronized Erasable addSalt(Erasable erasable, byte[] salt)
    {
    	if (salt.length > 0) 
    	{
    		// Prepends the salt, so salt [1,2] and data [7,8,9] give [1,2,7,8,9]; removeSalt
    		// expects exactly this layout.
    		return Erasable.concat(salt, erasable.get());
    	}
    	// With no salt the caller's own Erasable is returned, not a new one, so erasing the result
    	// also erases the input.
    	return erasable;
    }
    
    /**
     * Inverse of addSalt: it compares the leading saltLength bytes with the expected salt and
     * returns the rest, so salt [1,2] and data [1,2,7,8,9] give [7,8,9], while [1,3,7,8,9] throws
     * SaltMismatchException.
     */
    synchronized Erasable removeSalt(Erasable erasable, byte[] salt) throws CryptoException
    {
    	int saltLength = salt.length;
    	// An empty salt returns before the try block, so in that case the input is neither copied
    	// nor erased.
    	if (saltLength == 0) 
    	{
    		// Nothing to remove.
    		return erasable;
    	}
    	try
    	{
    		// Check that salt appears at beginning of data
    		byte[] actualSalt = new byte[saltLength];
    		System.arraycopy(erasable.get(), 0, actualSalt, 0, saltLength);
    		if (! Arrays.equals(salt, actualSalt))
    		{
    			throw new SaltMismatchException();
    		}
    		
    		// Chop salt off the front of the data:
    		byte[] newData = new byte[erasable.get().length -saltLength];
    		System.arraycopy(erasable.get(), saltLength, newData, 0, newData.length);    		
    		return new Erasable(newData);
    	}
    	finally {
    		// The input is erased whether or not the salt matched, so callers must not use it
    		// afterwards; a successful result holds its own copy in newData.
    		erasable.erase();
    	}
    }
    
    //-------------Hash--------------- 
    
    synchronized byte[] hash(byte[] data)
    {
        // SHA-1 gives a 20-byte digest for input of any length, and digest() resets the
        // MessageDigest so no data carries into the next call.
        return getDigest().digest(data);
    }

    //-------------Signatures--------------- 
    
    synchronized byte[] sign(byte[] data, PrivateKey privateKey) throws CryptoException
    {
        try
        {
        	// initSign resets the shared Signature, so nothing left from an earlier sign or verify
        	// affects this one; update and sign then run under the same lock hold.
        	getSignature().initSign(privateKey);
        	getSignature().update(data);
        	return getSignature().sign();
        }
        catch (GeneralSecurityException e)
        {
	    throw new FailedToSignDataException(e);
        }
    }
    
    synchronized boolean verify(byte [] data, byte[] signature, PublicKey publicKey) throws CryptoException
    {
        boolean result = false;
        
        try
        {
        	getSignature().initVerify(publicKey);
        	getSignature().update(data);

        	// A false result means a well-formed signature that does not match; a malformed
        	// signature or a key of the wrong type throws instead and becomes
        	// FailedToVerifySignatureDataException.
        	result = getSignature().verify(signature);
        }
        catch (GeneralSecurityException e)
        {
        	throw new FailedToVerifySignatureDataException(e);
        }
        
        return result;
    }
    
    //----------Crypto primitive creation--------------
    
    private static Cipher createSymmetricCipher()
    {
        // Runs from the constructor during class initialisation, where checked exceptions cannot
        // propagate, so a missing algorithm is rethrown as an unchecked wrapper.
        try
        {
            return Cipher.getInstance(SYMMETRIC_CIPHER_ALGORITHM);
        }
        catch (GeneralSecurityException e)
        {
            throw new FailedToInitializeSymmetricCipherAlgorithmRuntimeException(e);
        }
    }
    
    private static Cipher createKeyPairCipher()
    {
        try
        {
            return Cipher.getInstance(KEY_PAIR_CIPHER_ALGORITHM);
        }
        catch (GeneralSecurityException e)
        {
            throw new FailedToInitializeKeyPairCipherAlgorithmRuntimeException(e);
        }
    }
    
    private static MessageDigest createDigest()
    {
        try
        {
            return MessageDigest.getInstance(DIGEST_ALGORITHM);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new FailedToInitializeDigestHashAlgorithmRuntimeException(e);
        }
    }

    private static SecureRandom createRandom()
    {
        try
        {
            return SecureRandom.getInstance(RANDOM_ALGORITHM);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new FailedToInitializeRandomAlgorithmRuntimeException(e);
        }
    }
    
    private static Signature createSignature()
    {
        try
        {
            return Signature.getInstance(SIGNATURE_ALGORITHM);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new FailedToInitializeSigningAlgorithmRuntimeException(e);
        }
    }

    private Cipher getSymmetricCipher()
	{
		return fSymmetricCipher;
	}

    private Cipher getKeyPairCipher()
	{
		return fKeyPairCipher;
	}

	private MessageDigest getDigest()
	{
		return fDigest;
	}

	private SecureRandom getRandom()
	{
		return fRandom;
	}

	private Signature getSignature()
	{
		return fSignature;
	}
	
	
	//--------------Initialization--------------

	/**
	 * The first call to SecureRandom.nextBytes may block while the generator
	 * seeds itself. This method triggers that first call up front so that
	 * later callers do not pay the cost.
	 */
	synchronized void initialize()
	{
		// Ensure we only initialize once.
		if ( ! fInitialized)
		{
			PackageInfo.LOGGER.info("Initializing CryptoModuleHelper.fSecureRandom");
			
			// One byte is enough, because seeding happens on the first nextBytes call whatever
			// length is requested; the byte itself is thrown away.
			byte[] ignored = new byte[1];
			getRandom().nextBytes(ignored);
						
			PackageInfo.LOGGER.info("Initialized CryptoModuleHelper.fSecureRandom");
			
			// Set only after nextBytes returns, so if seeding throws, a later call tries again.
			fInitialized = true;
		}
	}

	
    // This exception indicates that a problem occurred with the Crypto.
    public final static class CryptoHelperException extends RuntimeException
    {
        public CryptoHelperException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }
    
    private static class FailedToInitializeSymmetricCipherAlgorithmRuntimeException extends RuntimeException
    {
        FailedToInitializeSymmetricCipherAlgorithmRuntimeException(Throwable cause)
        {
            // Each runtime wrapper builds the matching checked exception only to reuse its
            // getMessage() text, and keeps the original JCA exception as its cause.
            super(new FailedToInitializeSymmetricCipherAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    private static class FailedToInitializeKeyPairCipherAlgorithmRuntimeException extends RuntimeException
    {
        FailedToInitializeKeyPairCipherAlgorithmRuntimeException(Throwable cause)
        {
            super(new FailedToInitializeKeyPairCipherAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    private static class FailedToInitializeDigestHashAlgorithmRuntimeException extends RuntimeException
    {
        FailedToInitializeDigestHashAlgorithmRuntimeException(Throwable cause)
        {
            super(new FailedToInitializeDigestHashAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    private static class FailedToInitializeRandomAlgorithmRuntimeException extends RuntimeException
    {
        FailedToInitializeRandomAlgorithmRuntimeException(Throwable cause)
        {
            super(new FailedToInitializeRandomAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    private static class FailedToInitializeSigningAlgorithmRuntimeException extends RuntimeException
    {
        FailedToInitializeSigningAlgorithmRuntimeException(Throwable cause)
        {
            super(new FailedToInitializeSigningAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    // Base class for the checked exceptions of this helper
    private abstract static class CryptoModuleHelperException extends CryptoException
    {
        /**
         * The checked exceptions below are private, so outside this class they are seen only as
         * CryptoException; each supplies a message ID filled with its cause's text.
         */
        CryptoModuleHelperException(Throwable cause)
        {
            super(cause);
        }
    }
    
    // Thrown when the key pair generator cannot be initialised.
    private static class FailedToInitializeKeyPairAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeKeyPairAlgorithmException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            // getCause() is never null in these subclasses, because every place in this class that
            // constructs one passes the caught JCA exception.
            return new mjs.FailedToInitializeKeyPairAlgorithm(getCause().getMessage());
        }
        
        /**
         * The localized variant fills the same message ID with the cause's localized text instead.
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeKeyPairAlgorithm(getCause().getLocalizedMessage());
        }
    }

    // Thrown when a cipher cannot be initialised for decryption.
    private static class FailedToInitializeDecryptionException extends CryptoModuleHelperException
    {
        FailedToInitializeDecryptionException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeDecryption(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeDecryption(getCause().getLocalizedMessage());
        }
    }

    // Thrown when a cipher cannot be initialised for encryption.
    private static class FailedToInitializeEncryptionException extends CryptoModuleHelperException
    {
        FailedToInitializeEncryptionException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeEncryption(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeEncryption(getCause().getLocalizedMessage());
        }
    }
    
    // Thrown when data cannot be decrypted
    private static class DecryptionFailedException extends CryptoModuleHelperException
    {
        /**
         * Covers any GeneralSecurityException from doFinal while decrypting, such as
         * BadPaddingException or IllegalBlockSizeException.
         */
        DecryptionFailedException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.DecryptionFailed(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.DecryptionFailed(getCause().getLocalizedMessage());
        }
    }
    
    // Thrown when data cannot be encrypted
    private static class EncryptionFailedException extends CryptoModuleHelperException
    {
        /**
         * Covers failures after a successful init, including reading back the generated IV and
         * doFinal errors such as oversize RSA input.
         */
        EncryptionFailedException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.EncryptionFailed(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.EncryptionFailed(getCause().getLocalizedMessage());
        }
    }
    
    // Thrown when signing fails
    private static class FailedToSignDataException extends CryptoModuleHelperException
    {
        FailedToSignDataException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToSignData(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToSignData(getCause().getLocalizedMessage());
        }
    }
    
    // Thrown when verifying a signature fails.
    private static class FailedToVerifySignatureDataException extends CryptoModuleHelperException
    {
        /**
         * Also raised when initVerify rejects the public key, since verify() catches
         * initialisation and checking failures in one block.
         */
        FailedToVerifySignatureDataException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToVerifySignatureData(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToVerifySignatureData(getCause().getLocalizedMessage());
        }
    }
    
    // This exception happens when the system fails to initialise the
    // crypto algorithms required for the symmetric cipher.
    private static class FailedToInitializeSymmetricCipherAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeSymmetricCipherAlgorithmException(Throwable cause)
        {          
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeSymmetricCipherAlgorithm(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeSymmetricCipherAlgorithm(getCause().getLocalizedMessage());
        }
    }
    
    // This exception happens when the system fails to initialise the
    // crypto algorithms required for the keypair cipher.
    private static class FailedToInitializeKeyPairCipherAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeKeyPairCipherAlgorithmException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeKeyPairCipherAlgorithm(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeKeyPairCipherAlgorithm(getCause().getLocalizedMessage());
        }
    }
    
    // This exception happens when the system fails to initialise the
    // crypto algorithms required by the digest.
    private static class FailedToInitializeDigestHashAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeDigestHashAlgorithmException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeDigestHashAlgorithm(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeDigestHashAlgorithm(getCause().getLocalizedMessage());
        }
    }

    // This exception happens when the system fails to initialise the
    // crypto algorithms required to generate full strength random numbers.
    private static class FailedToInitializeRandomAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeRandomAlgorithmException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeRandomAlgorithm(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeRandomAlgorithm(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * Like the other algorithm-initialisation exceptions, only its message is used, by the runtime
     * wrapper that createSignature throws when SHA512withRSA is unavailable.
     */
    private static class FailedToInitializeSigningAlgorithmException extends CryptoModuleHelperException
    {
        FailedToInitializeSigningAlgorithmException(Throwable cause)
        {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.FailedToInitializeSigningAlgorithm(getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.FailedToInitializeSigningAlgorithm(getCause().getLocalizedMessage());
        }
    }
}
