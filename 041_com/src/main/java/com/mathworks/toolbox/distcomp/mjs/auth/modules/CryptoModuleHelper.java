/*
 * Provides one shared instance that owns an AES cipher, an RSA cipher, a signature engine, a
 * secure random generator and a table of digest engines, all built once in the constructor.
 * Package code calls the synchronized instance methods, which hold the instance lock while handing
 * a shared cipher to static helpers that reinitialize it on every call. AES results carry their
 * generated IV beside the ciphertext so decryption can rebuild it. Salts are drawn from the shared
 * generator and can be prefixed to, or checked and stripped from, message bytes. Failures while
 * setting up an engine become unchecked exceptions, while failures during a call become checked
 * crypto exceptions with localized messages.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.internal;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * Helper class encapsulating the Java cryptography APIs used by the various authentication modules
 * defined in this package.
 */
public enum CryptoModuleHelper {
    /**
     * The only instance, so the constructor runs once; an unchecked exception thrown by any create
     * method there fails initialization of the whole enum.
     */
    INSTANCE;

    /**
     * Cryptography algorithm to be used when encrypting/decrypting the data using a symmetric key.
     */
    private static final String SYMMETRIC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Cryptography algorithm to be used when encrypting/decrypting the data using a pair of
     * asymmetric key (public and private).
     */
    private static final String KEY_PAIR_CIPHER_ALGORITHM = "RSA";

    /**
     * Cryptography algorithm to be used when generating the key pair.
     * NOTE: This should be the same as KEY_PAIR_CIPHER_ALGORITHM
     */
    private static final String KEY_PAIR_ALGORITHM = "RSA";
    /**
     * Size in bits of the key pair to be generated (public and private keys).
     */
    private static final int KEY_PAIR_SIZE = 2048;

    /**
     * Cryptography algorithm to be used to initialize the random number generator.
     */
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * Cryptography algorithm to be used to sign the data using a private key.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    /**
     * Cipher to use for encrypting passwords with a symmetric key.
     */
    private Cipher fSymmetricCipher;
    
    /**
     * Cipher to use for encrypting and decrypting data using an asymmetric key pair.
     */
    private Cipher fKeyPairCipher;

    /**
     * Available digests
     */
    private Map<DigestAlgorithm, Digest> fDigests;

    /**
     * Random number generator.
     */
    private SecureRandom fRandom;

    /**
     * Whether the random number generator has already been initialized.
     */
    private boolean fInitialized = false;

    /**
     * Signature algorithm.
     */
    private Signature fSignature;

    /**
     * Every engine is built eagerly, in this order, and each is then reused and reinitialized per
     * call rather than created per call.
     */
    private CryptoModuleHelper() {
        fSymmetricCipher = createSymmetricCipher();
        fKeyPairCipher = createKeyPairCipher();
        fDigests = createDigests();
        // The generator is created here but not yet seeded; seeding happens in initialize or on
        // the first createSalt, whichever comes first.
        fRandom = createRandom();
        fSignature = createSignature();
    }

    /**
     * Decrypt the given encrypted password using the given key.
     * @param encryptedObject password to be decrypted in an encrypted form
     * @param key encryption key
     * @return the password in clear
     * @throws FailedToInitializeDecryptionException if the decryption could not be initialized
     * @throws DecryptionFailedException if the password could not be decrypted
     */
    private static byte[] decrypt(final Cipher cipher, final EncryptedObject encryptedObject, final Key key) throws CryptoException {
        // Reinitializing discards whatever mode or key the shared cipher held before; no IV is
        // passed because only the RSA path comes through here.
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (final InvalidKeyException e) {
            throw new FailedToInitializeDecryptionException(e);
        }
        try {
            // The whole ciphertext is processed in one doFinal, so a wrong key or bad padding
            // shows up here and is rewrapped as a checked exception.
            return cipher.doFinal(encryptedObject.get());
        } catch (final GeneralSecurityException e) {
            throw new DecryptionFailedException(e);
        }
    }

    private static byte[] decryptAES(final Cipher cipher, final EncryptedObject encryptedObject, final Key key) throws CryptoException {
        try {
            // CBC decryption needs the same IV that encryptAES stored as the object's parameters;
            // an IV of the wrong length fails at this init step rather than in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptedObject.getParameters()));
        } catch (final InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new FailedToInitializeDecryptionException(e);
        }
        try {
            return cipher.doFinal(encryptedObject.get());
        } catch (final GeneralSecurityException e) {
            throw new DecryptionFailedException(e);
        }
    }
    
    /**
     * Encrypt the given password using the specified key.
     * @param message password to be encrypted in clear
     * @param key key to use
     * @return the encrypted password
     */
    private static synchronized EncryptedObject encryptAES(final Cipher cipher, final byte[] message, final Key key) throws CryptoException {
        try {
            // Initializing without an IV makes the cipher generate a fresh random one for each
            // call, so the same message encrypts to different bytes each time.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (final InvalidKeyException e) {
            throw new FailedToInitializeEncryptionException(e);
        }
        try {
            // The IV is read back after init and stored with the ciphertext; without it decryptAES
            // could not rebuild the IvParameterSpec and the first block would not decrypt
            // correctly.
            final byte[] params = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            return new EncryptedObject(cipher.doFinal(message), params);
        } catch (final GeneralSecurityException e) {
            throw new EncryptionFailedException(e);
        }
    }

    private static synchronized EncryptedObject encrypt(final Cipher cipher, final byte[] message, final Key key) throws CryptoException {
        try {
            // Static and synchronized, so this locks on the class while the calling instance
            // method already holds the instance lock.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (final InvalidKeyException e) {
            throw new FailedToInitializeEncryptionException(e);
        }
        try {
            // RSA has no IV, so the result holds only the ciphertext; the message must fit in one
            // RSA block because doFinal is called once, for example at most 245 bytes with a
            // 2048-bit key and PKCS#1 padding.
            return new EncryptedObject(cipher.doFinal(message));
        } catch (final GeneralSecurityException e) {
            throw new EncryptionFailedException(e);
        }
    }

    /**
     * An unavailable algorithm is turned into an unchecked exception so it can escape the
     * constructor, which declares no checked exceptions.
     */
    private static Cipher createSymmetricCipher() {
        try {
            return Cipher.getInstance(SYMMETRIC_CIPHER_ALGORITHM);
        } catch (final GeneralSecurityException e) {
            throw new FailedToInitializeSymmetricCipherAlgorithmRuntimeException(e);
        }
    }

    /**
     * Same pattern as the symmetric cipher, for the RSA transformation.
     */
    private static Cipher createKeyPairCipher() {
        try {
            return Cipher.getInstance(KEY_PAIR_CIPHER_ALGORITHM);
        } catch (final GeneralSecurityException e) {
            throw new FailedToInitializeKeyPairCipherAlgorithmRuntimeException(e);
        }
    }
    
    private static Map<DigestAlgorithm, Digest> createDigests() {
        try {
            // EnumMap keyed by algorithm, with one engine object per entry; a single unknown
            // algorithm name aborts the whole map.
            final Map<DigestAlgorithm, Digest> digests = new EnumMap<>(DigestAlgorithm.class);
            digests.put(DigestAlgorithm.SHA1, new MessageDigest("SHA-1"));
            digests.put(DigestAlgorithm.SHA256, new MessageDigest("SHA-256"));
            digests.put(DigestAlgorithm.SHA384, new MessageDigest("SHA-384"));
            digests.put(DigestAlgorithm.SHA512, new MessageDigest("SHA-512"));
            // PBKDF2 is the only entry that needs a salt; the four plain digests accept null or
            // empty salt.
            digests.put(DigestAlgorithm.PBKDF2_SHA256, new PBKDF2SHA256Digest());
            return digests;
        } catch (final NoSuchAlgorithmException e) {
            throw new FailedToInitializeDigestHashAlgorithmRuntimeException(e);
        }
    }

    private static SecureRandom createRandom() {
        try {
            // The generator is obtained by name and left unseeded until it first produces bytes.
            return SecureRandom.getInstance(RANDOM_ALGORITHM);
        } catch (final NoSuchAlgorithmException e) {
            throw new FailedToInitializeRandomAlgorithmRuntimeException(e);
        }
    }

    private static Signature createSignature() {
        try {
            // One shared Signature object serves both sign and verify, which is why both methods
            // are synchronized.
            return Signature.getInstance(SIGNATURE_ALGORITHM);
        } catch (final NoSuchAlgorithmException e) {
            throw new FailedToInitializeSigningAlgorithmRuntimeException(e);
        }
    }

    /**
     * Unlike the other engines, a new generator is created on every call and this method takes no
     * lock; each call yields a fresh 2048-bit RSA pair drawn from the generator's default
     * randomness rather than fRandom.
     */
    public KeyPair generateKeyPair() throws CryptoException {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_PAIR_ALGORITHM);
            generator.initialize(KEY_PAIR_SIZE);
            return generator.generateKeyPair();
        } catch (final NoSuchAlgorithmException e) {
            throw new FailedToInitializeKeyPairAlgorithmException(e);
        }
    }
    
    synchronized byte[] decryptKeyPair(final EncryptedObject encryptedObject, final PrivateKey key) throws CryptoException {
        // The instance lock keeps another thread from reinitializing the shared RSA cipher between
        // init and doFinal.
        return decrypt(getKeyPairCipher(), encryptedObject, key);
    }
    
    synchronized byte[] decryptSymmetric(final EncryptedObject encryptedObject, final Key key) throws CryptoException {
        // Shares the AES cipher with encryptSymmetric, so the two are serialized by the same lock.
        return decryptAES(getSymmetricCipher(), encryptedObject, key);
    }
    
    synchronized EncryptedObject encryptKeyPair(final byte[] message, final PublicKey key) throws CryptoException {
        return encrypt(getKeyPairCipher(), message, key);
    }
    
    synchronized EncryptedObject encryptSymmetric(final byte[] message, final Key key) throws CryptoException {
        return encryptAES(getSymmetricCipher(), message, key);
    }

    /**
     * A length of 0 gives an empty salt, which addSalt and removeSalt treat as no salt at all; a
     * negative length throws NegativeArraySizeException.
     */
    synchronized byte[] createSalt(int length) {
        final byte[] data = new byte[length];
        getRandom().nextBytes(data); 
        return data;
    }

    synchronized Erasable addSalt(Erasable input, byte[] salt) {
        // Layout is salt then message: a 16-byte salt and a 5-byte input give 21 bytes; with an
        // empty salt the input object itself is returned, not a copy.
        if (salt.length > 0) {
            return Erasable.concat(salt, input.get());
        } else {
            return input;
        }
    }

    /**
     * Reverses addSalt by checking that the input starts with the given salt and returning the
     * remaining bytes as a new Erasable.
     */
    synchronized Erasable removeSalt(Erasable input, byte[] salt) throws CryptoException {
        final int saltLength = salt.length;
        // Explicitly handle saltLength = 0 so we can make
        // the finally clause below unconditional
        if (saltLength == 0) {
           return input;
        }
        try {
            final byte[] saltPart = new byte[saltLength];
            // An input shorter than the salt makes arraycopy throw IndexOutOfBoundsException,
            // which still passes through the finally block.
            System.arraycopy(input.get(), 0, saltPart, 0, saltLength);
            // A prefix that differs from the expected salt is rejected before any message bytes
            // are copied.
            if (!Arrays.equals(salt, saltPart)) {
                throw new SaltMismatchException();
            }
            // Example: 21 input bytes with a 16-byte salt give a 5-byte message copied from offset
            // 16.
            final byte[] message = new byte[input.get().length - saltLength];
            System.arraycopy(input.get(), saltLength, message, 0, message.length);
            return new Erasable(message);
        } finally {
            // The input is erased on every path through the try, including a mismatch or an
            // exception, so callers must not reuse it afterwards unless the salt was empty and it
            // was returned as is.
            input.erase();
        }
    }

    synchronized byte[] hash(final Erasable message, final DigestAlgorithm digestAlgorithm) {
        // Passes a null salt, which the plain digests ignore and which trips the PBKDF2 assertion
        // when assertions are enabled.
        return hash(message, digestAlgorithm, null);
    }

    synchronized byte[] hash(final Erasable message, final DigestAlgorithm digestAlgorithm, final byte[] salt) {
        // The digest engines are shared and stateful, so this lookup and the digest call both run
        // under the instance lock.
        final Digest digest = fDigests.get(digestAlgorithm);
        if (digest == null) {
            // An algorithm missing from the map fails with an unchecked exception instead of
            // yielding null; hasDigestForAlgorithm lets callers check first.
            throw new UnavailableDigestAlgorithmRuntimeException(digestAlgorithm);
        } else {
            return digest.digest(message, salt);
        }
    }

    public synchronized byte[] sign(byte[] bytes, PrivateKey key) throws CryptoException {
        try {
            // initSign resets the shared engine, and the lock keeps a concurrent verify from
            // resetting it again between initSign, update and sign.
            getSignature().initSign(key);
            getSignature().update(bytes);
            return getSignature().sign();
        } catch (final GeneralSecurityException e) {
            throw new FailedToSignDataException(e);
        }
    }

    public synchronized boolean verify(byte[] bytes, byte[] signature, PublicKey key) throws CryptoException {
        try {
            getSignature().initVerify(key);
            getSignature().update(bytes);
            // A signature that does not match returns false; an exception comes only from an
            // unusable key or signature bytes the engine cannot parse.
            return getSignature().verify(signature);
        } catch (final GeneralSecurityException e) {
            throw new FailedToVerifySignatureDataException(e);
        }
    }

    private Cipher getSymmetricCipher() {
        return fSymmetricCipher;
    }

    private Cipher getKeyPairCipher() {
        return fKeyPairCipher;
    }

    public boolean hasDigestForAlgorithm(DigestAlgorithm algorithm) {
        // True for exactly the five algorithms registered in createDigests.
        return fDigests.containsKey(algorithm);
    }
    
    private SecureRandom getRandom() {
        return fRandom;
    }

    private Signature getSignature() {
        return fSignature;
    }

    synchronized void initialize() {
        // The flag makes repeat calls return at once, so seeding and its log lines happen at most
        // once per instance.
        if (!fInitialized) {
            PackageInfo.LOGGER.info("Initializing CryptoModuleHelper.fSecureRandom");
            byte[] buffer = new byte[1];       // Request at least one byte of data.
            // Drawing one byte forces the generator to seed itself now, so the cost falls here
            // rather than inside the first createSalt.
            getRandom().nextBytes(buffer);       // triggers seeding
            PackageInfo.LOGGER.info("Initialized CryptoModuleHelper.fSecureRandom");
            fInitialized = true;
        }
    }

    /**
     * Unchecked exception that carries a caller-supplied message together with its cause.
     */
    public static final class CryptoHelperException extends RuntimeException {
        private static final long serialVersionUID = 6861344636241444855L;

        public CryptoHelperException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
    /*
     * Beginning of CryptoHelperRuntimeExceptions
     * 
     * We do not expect these exception to occur apart from cases of misconfiguration.
     * Similarly to Assertion Error, these are used to crash early in cases where we
     * discover some unexpected misconfiguration.
     */

    /**
     * This exception is thrown when the FailedToInitializeSymmetricCipherAlgorithmException is raised.
     */
    private static class FailedToInitializeSymmetricCipherAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 2561769135228286702L;

        FailedToInitializeSymmetricCipherAlgorithmRuntimeException(final Throwable cause) {
            // A checked counterpart is built only to borrow its localized message text; the
            // original cause stays attached to this unchecked exception.
            super(new FailedToInitializeSymmetricCipherAlgorithmException(cause).getMessage(), cause);
        }
    }

    /**
     * This exception is thrown when the FailedToInitializeKeyPairCipherAlgorithmException is raised.
     */
    private static class FailedToInitializeKeyPairCipherAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 7767156848895163650L;

        FailedToInitializeKeyPairCipherAlgorithmRuntimeException(final Throwable cause) {
            // Borrows the message of the checked key pair cipher exception in the same way.
            super(new FailedToInitializeKeyPairCipherAlgorithmException(cause).getMessage(), cause);
        }
    }
    
    /**
     * This exception is thrown when the FailedToInitializeDigestHashAlgorithmException is raised.
     */
    private static class FailedToInitializeDigestHashAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = -3767837034573291657L;

        FailedToInitializeDigestHashAlgorithmRuntimeException(final Throwable cause) {
            // Borrows the message of the checked digest exception; raised when any of the five
            // digest engines cannot be created.
            super(new FailedToInitializeDigestHashAlgorithmException(cause).getMessage(), cause);
        }
    }

    /**
     * This exception is thrown when the FailedToInitializeRandomAlgorithmException is raised.
     */
    private static class FailedToInitializeRandomAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 4838168711424399720L;

        FailedToInitializeRandomAlgorithmRuntimeException(final Throwable cause) {
            // Borrows the message of the checked random generator exception.
            super(new FailedToInitializeRandomAlgorithmException(cause).getMessage(), cause);
        }
    }

    /**
     * This exception is thrown when the FailedToInitializeSigningAlgorithmException is raised.
     */
    private static class FailedToInitializeSigningAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 2779604919681106866L;

        FailedToInitializeSigningAlgorithmRuntimeException(final Throwable cause) {
            // Borrows the message of the checked signing exception.
            super(new FailedToInitializeSigningAlgorithmException(cause).getMessage(), cause);
        }
    }

    /**
     * This exception is thrown when the UnavailableDigestAlgorithmException is raised.
     */
    private static class UnavailableDigestAlgorithmRuntimeException extends RuntimeException {
        private static final long serialVersionUID = -684022820227859292L;

        UnavailableDigestAlgorithmRuntimeException(final DigestAlgorithm digestAlgorithm) {
            // Uses the enum constant's name as the message argument and, unlike its siblings,
            // carries no cause.
            super(new UnavailableDigestAlgorithmException(digestAlgorithm.name()).getMessage());
        }
    }

    /*
     * End of CryptoHelperRuntimeExceptions
     */

    /**
     * Base exception for any problem caused by the CryptoModuleHelper.
     */
    private static abstract class CryptoModuleHelperException extends CryptoException {
        /**
         * Common parent for failures during a call; each subclass fills its message template from
         * the wrapped cause.
         */
        private static final long serialVersionUID = 2524484129125505232L;

        CryptoModuleHelperException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * This exception is thrown when the initialization of the key pair generation algorithm fails.
     */
    private static class FailedToInitializeKeyPairAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = -2260485730190368245L;

        FailedToInitializeKeyPairAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // The template is filled with the underlying error's own text; the localized variant
            // below uses that error's localized text instead.
            return new mjs.FailedToInitializeKeyPairAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeKeyPairAlgorithm(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when the initialization of a decryption algorithm fails.
     */
    private static class FailedToInitializeDecryptionException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 2921212003550937144L;

        FailedToInitializeDecryptionException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Raised when init rejects the key or, on the AES path, the stored IV.
            return new mjs.FailedToInitializeDecryption(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeDecryption(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when the initialization of an encryption algorithm fails.
     */
    private static class FailedToInitializeEncryptionException extends CryptoModuleHelperException {
        private static final long serialVersionUID = -3870786065825580521L;

        FailedToInitializeEncryptionException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Raised when init rejects the key for encryption.
            return new mjs.FailedToInitializeEncryption(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeEncryption(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when decryption fails.
     */
    private static class DecryptionFailedException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 1843340872249802356L;

        DecryptionFailedException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Wraps doFinal failures such as bad padding, which usually mean a wrong key or
            // altered ciphertext.
            return new mjs.DecryptionFailed(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.DecryptionFailed(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when the encryption fails.
     */
    private static class EncryptionFailedException extends CryptoModuleHelperException {
        private static final long serialVersionUID = -3726298140094137598L;

        EncryptionFailedException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Draws its message from the internal resource group, not the mjs group used by the
            // other exceptions here.
            return new internal.EncryptionFailed(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new internal.EncryptionFailed(getCause().getLocalizedMessage());
        }
    }
    
    private static class FailedToSignDataException extends CryptoModuleHelperException {
        private static final long serialVersionUID = -1299766430954339048L;

        FailedToSignDataException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Raised when initSign rejects the key or signing fails.
            return new mjs.FailedToSignData(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToSignData(getCause().getLocalizedMessage());
        }
    }

    private static class FailedToVerifySignatureDataException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 9024196496312714489L;

        FailedToVerifySignatureDataException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Raised when initVerify rejects the key or the signature bytes cannot be parsed.
            return new mjs.FailedToVerifySignatureData(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToVerifySignatureData(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when the initialization of the symmetric cipher fails.
     */
    private static class FailedToInitializeSymmetricCipherAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 530199325920723434L;

        FailedToInitializeSymmetricCipherAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Checked counterpart whose message the unchecked symmetric cipher exception borrows.
            return new mjs.FailedToInitializeSymmetricCipherAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeSymmetricCipherAlgorithm(getCause().getLocalizedMessage());
        }
    }

    /**
     * This exception is thrown when the initialization of the key pair cipher fails.
     */
    private static class FailedToInitializeKeyPairCipherAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = -803351600638250655L;

        FailedToInitializeKeyPairCipherAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Checked counterpart whose message the unchecked key pair cipher exception borrows.
            return new mjs.FailedToInitializeKeyPairCipherAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeKeyPairCipherAlgorithm(getCause().getLocalizedMessage());
        }
    }
    
    /**
     * This exception is thrown when the initialization of the digest hash fails.
     */
    private static class FailedToInitializeDigestHashAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 439061346879963329L;

        FailedToInitializeDigestHashAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Checked counterpart whose message the unchecked digest exception borrows.
            return new mjs.FailedToInitializeDigestHashAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeDigestHashAlgorithm(getCause().getLocalizedMessage());
        }
    }

    /**
     * This exception is thrown when the initialization of the random number generator fails.
     */
    private static class FailedToInitializeRandomAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 7737917943013948283L;

        FailedToInitializeRandomAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Checked counterpart whose message the unchecked random generator exception borrows.
            return new mjs.FailedToInitializeRandomAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeRandomAlgorithm(getCause().getLocalizedMessage());
        }
    }

    /**
     * This exception is thrown when the initialization of the signing algorithm fails.
     */
    private static class FailedToInitializeSigningAlgorithmException extends CryptoModuleHelperException {
        private static final long serialVersionUID = 5491886217805448279L;

        FailedToInitializeSigningAlgorithmException(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // Checked counterpart whose message the unchecked signing exception borrows.
            return new mjs.FailedToInitializeSigningAlgorithm(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToInitializeSigningAlgorithm(getCause().getLocalizedMessage());
        }
    }

    /**
     * Carries the algorithm name instead of a cause, so both message forms are filled with the
     * same name.
     */
    private static final class UnavailableDigestAlgorithmException extends CryptoException {
        private static final long serialVersionUID = 1L;
        private final String fDigestAlgorithm;

        UnavailableDigestAlgorithmException(final String digestAlgorithm) {
            fDigestAlgorithm = digestAlgorithm;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.UnavailableDigestAlgorithm(fDigestAlgorithm);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.UnavailableDigestAlgorithm(fDigestAlgorithm);
        }
    }

    /**
     * Contract for a digest.
     */
    private static interface Digest {
        /**
         * Salt may be null or empty for plain digests, while the PBKDF2 implementation requires a
         * non-empty one.
         */
        byte[] digest(final Erasable message, final byte[] salt);
    }

    /**
     * Java crypto API docs say that MessageDigest is not thread safe, so locking is used
     * to control concurrent access.
     */
    private static final class MessageDigest implements Digest {
        /**
         * One engine per algorithm, reused across calls, so it is reached only through the
         * helper's synchronized hash methods.
         */
        private final java.security.MessageDigest fDigest;

        private MessageDigest(final String digestAlgorithm) throws NoSuchAlgorithmException {
            fDigest = java.security.MessageDigest.getInstance(digestAlgorithm);
        }

        @Override
        public byte[] digest(final Erasable message, final byte[] salt) {
            if (salt != null && salt.length > 0) {
                // The salt is fed before the message, so the result is the hash of salt followed
                // by message.
                fDigest.update(salt);
            }
            // digest also resets the engine, leaving no leftover salt for the next call.
            return fDigest.digest(message.get());
        }
    }

    /**
     * PBKDF2 requires a cryptographically random salt and a few other parameters to generate a hash.
     */
    private static final class PBKDF2SHA256Digest implements Digest {

        /**
         * 10000 rounds and a 512-bit derived key, so each hash is 64 bytes.
         */
        private static final int NUM_ITERATIONS = 10000;
        private static final int KEY_LENGTH = 512;

        private static final String PBKDF2_SHA256_ALGORITHM = "PBKDF2WithHmacSHA256";

        private final SecretKeyFactory fKeyFactory;

        private PBKDF2SHA256Digest() throws NoSuchAlgorithmException {
            fKeyFactory = SecretKeyFactory.getInstance(PBKDF2_SHA256_ALGORITHM);
        }

        @Override
        public byte[] digest(final Erasable message, final byte[] salt) {
            // Checked only when assertions are enabled; otherwise the salt goes straight into
            // PBEKeySpec.
            assert salt != null && salt.length > 0 : "PBKDF2_SHA256 requires valid salt";
            // The message is converted to chars to serve as the password, and the key length is
            // given in bits, not bytes.
            final KeySpec spec = new PBEKeySpec(message.toCharArray(), salt, NUM_ITERATIONS, KEY_LENGTH);
            try {
                final SecretKey key = fKeyFactory.generateSecret(spec);
                // The encoded derived key is the hash value; unlike the plain digests, the salt
                // takes part in every iteration rather than being a one-time prefix.
                return key.getEncoded();
            } catch (final InvalidKeySpecException e) {
                // Rewrapped as unchecked because the Digest contract declares no checked
                // exceptions.
                throw new IllegalStateException("Failed to generate PBKDF2_SHA256 hash", e);
            }
        }
    }
}
