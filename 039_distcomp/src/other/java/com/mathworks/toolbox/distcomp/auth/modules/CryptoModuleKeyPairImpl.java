package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Implementation of the CryptoModule which uses a key pair to encrypt
 * and decrypt data.
 * <p/>
 * The public key encrypts the bytes held by an Erasable and returns them
 * within an instance of the EncryptedObject class; the private key
 * decrypts them back into an Erasable.
 */
public class CryptoModuleKeyPairImpl implements CryptoModule {

    /**
     * The private key is used only by the decryptor that getDecryptor hands out.
     */
    private KeyPair fKeyPair;

    static {
        // Initialize the helper when this module class is loaded.
        CryptoModuleHelper.INSTANCE.initialize();
    }

    /**
     * Whatever the provider throws propagates. The key pair is fetched once and is not reassigned
     * afterwards.
     */
    public CryptoModuleKeyPairImpl(KeyPairProvider kpp) throws ModuleCreationException, CryptoException {
        fKeyPair = kpp.getKeyPair();
    }

    /**
     * See CryptoModule.getEncryptor.
     * @return Encryptor
     */
    public Encryptor getEncryptor()
    {
        // Only the public key goes into the encryptor, which is Serializable and carries no
        // private key.
        return new KeyPairEncryptor(fKeyPair.getPublic());
    }

    private static class KeyPairEncryptor implements Encryptor, Serializable {

        private PublicKey iPublicKey;

        KeyPairEncryptor(PublicKey key) {
            iPublicKey = key;
        }

        /**
         * Encrypts the plain text using the Encryptor's public key.
         * @param input The plain text to encrypt
         * @return The encrypted object
         * @throws CryptoException if encryption cannot be carried out.
         */
        public EncryptedObject encrypt(final Erasable input)
            throws CryptoException
        {
            return CryptoModuleHelper.INSTANCE.encryptKeyPair(input.get(), iPublicKey);
        }

        /**
         * Encrypts the plain text with salt added to it.
         * @param input the plain text to encrypt.
         * @param salt the salt to prepend to the plain text
         * @return the encrypted object
         * @throws CryptoException if encryption cannot be carried out.
         */
        public EncryptedObject encryptWithSalt(final Erasable input, final byte[] salt)
            throws CryptoException {
            // The salt is prepended. For example, a 4-byte salt and a 6-byte input are encrypted
            // as one 10-byte plain text, salt first.
            return encrypt(Erasable.concat(salt, input.get()));
        }
    }

    /**
     * See CryptoModule.getDecryptor
     */
    public Decryptor getDecryptor()
    {
        return new KeyPairDecryptor(fKeyPair.getPrivate());
    }

    /**
     * Holds the private key and, unlike the encryptor, is not Serializable.
     */
    private static class KeyPairDecryptor implements Decryptor {

        private PrivateKey iPrivateKey;

        KeyPairDecryptor(PrivateKey key) {
            iPrivateKey = key;
        }

        /**
         * Obtains the original plain text from the encrypted text.
         * @param safeObject the encrypted text
         * @return the decrypted plain text
         * @throws CryptoException if the decryption cannot be performed
         */
        public Erasable decrypt(final EncryptedObject safeObject) throws CryptoException
        {
            return new Erasable(CryptoModuleHelper.INSTANCE.decryptKeyPair(
                                                          safeObject, iPrivateKey));
        }

        /**
         * Obtains the original plain text from the encrypted text where
         * the salt is expected to be added to the plain text.
         * @param safeObject the encrypted text
         * @param salt the salt used with the plain text
         * @return the decrypted plain text
         * @throws CryptoException if the decryption doesn't work or
         * a SaltMismatchException if the salt does not match the expected salt.
         */
        public Erasable decryptWithSalt(final EncryptedObject safeObject, final byte[] salt)
            throws CryptoException
        {
            final Erasable decrypted = decrypt(safeObject);

            // Copies the salt out of the 'decrypted' value
            final int saltLength = salt.length;
            // An empty salt returns the decrypted value untouched, matching encryptWithSalt called
            // with an empty salt.
            if (saltLength == 0) {
                // No salt to compare. Just return decrypted, can't back strip anything off that
                // wasn't added previously
                return decrypted;
            }

            final byte[] saltCopy = new byte[saltLength];
            // The decrypted bytes must be at least saltLength long; shorter data makes arraycopy
            // throw IndexOutOfBoundsException.
            System.arraycopy(decrypted.get(), 0, saltCopy, 0, saltLength);

            // Compare the two salts
            if (Arrays.equals(salt, saltCopy)) {
                // Copy original minus salt into new distinct array
                final byte[] minusSalt = new byte[decrypted.get().length - saltLength];
                // For example, 10 decrypted bytes with a 4-byte salt give a 6-byte result copied
                // from offset 4.
                System.arraycopy(decrypted.get(), saltLength, minusSalt, 0, minusSalt.length);

                // Erase the decrypted value that still holds the salted plain text.
                decrypted.erase();

                // Return the newly created array
                return new Erasable(minusSalt);
            } else {
                // Let caller decide what to do about salt mismatch
                throw new SaltMismatchException();
            }
        }
    }

    /**
     * The hasher specific to this Cryptomodule.
     * 
     * @deprecated Use a concrete Hasher that has a proper security algorithm.
     */
    @Deprecated
    static private class KeyPairHasher implements Hasher {
        /**
         * A Serialization Identifier for this class
         */
        private static final long serialVersionUID = 4498070618029360779L;

        public Erasable createHash(final Erasable input) {
            throw new UnsupportedOperationException("KeyPairHasher should not be used. Use com.mathworks.toolbox.distcomp.auth.modules.SecureHasher instead.");
        }
    }

    public byte[] createSalt(final int sizeBytes) {

        // sizeBytes is passed to CryptoModuleHelper unchanged.
        return CryptoModuleHelper.INSTANCE.createSalt(sizeBytes);
    }
}
