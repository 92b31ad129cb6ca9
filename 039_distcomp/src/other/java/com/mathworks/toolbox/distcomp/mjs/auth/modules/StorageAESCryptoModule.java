/*
 * Encrypts and decrypts data with one symmetric key, fetched from a SymmetricKeyProvider when the
 * module is built. Every encryptor and decryptor it returns holds that same key, so data encrypted
 * by one can be decrypted by any other from the same module. The salted variants add the salt
 * before encrypting and remove it after decrypting, in mirror order.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.security.Key;

/**
 * An AES Crypto Module suitable for storage.
 */
public final class StorageAESCryptoModule implements CryptoModule {
    
    static {
        // Runs once when the class loads, so the helper is initialised before any key is used.
        CryptoModuleHelper.INSTANCE.initialize();
    }
    
    private final Key fKey;
    
    /**
     * Constructs a new module with AES encryption.
     * @param keyProvider the key provider.
     */
    public StorageAESCryptoModule(final SymmetricKeyProvider keyProvider)
        throws CryptoException 
    {
        // The provider is asked only here, so later changes to the key it stores do not reach this
        // module.
        fKey = keyProvider.getKey();
    }
    
    @Override
    public Encryptor getEncryptor() throws CryptoException {
        return new AESStorageEncryptor(fKey);
    }
    
    private static final class AESStorageEncryptor implements Encryptor {
        /**
         * Marked transient, so default Java serialisation of an encryptor leaves the key out.
         */
        private final transient Key iAESStorageKey;
        private AESStorageEncryptor(final Key key) {
            this.iAESStorageKey = key;
        }
        @Override
        public EncryptedObject encrypt(final Erasable input) throws CryptoException {
            return CryptoModuleHelper.INSTANCE.encryptSymmetric(
                input.get(), iAESStorageKey
            );
        }
        
        @Override
        public EncryptedObject encryptWithSalt(final Erasable input, final byte[] salt)
            throws CryptoException {
            return encrypt(CryptoModuleHelper.INSTANCE.addSalt(input, salt));
        }
    }

    @Override
    public Decryptor getDecryptor() throws CryptoException {
        return new AESStorageDecryptor(fKey);
    }
    
    private static final class AESStorageDecryptor implements Decryptor {
        private final Key iAESStorageKey;
        private AESStorageDecryptor(final Key key) {
            this.iAESStorageKey = key;
        }
        @Override
        public Erasable decrypt(final EncryptedObject input) throws CryptoException {
            return new Erasable(
                CryptoModuleHelper.INSTANCE.decryptSymmetric(
                    input, iAESStorageKey
                )
            );
        }
        
        @Override
        public Erasable decryptWithSalt(final EncryptedObject input, final byte[] salt) throws CryptoException {
            // Decryption must come first, because the salt is part of the plaintext that
            // encryptWithSalt encrypted.
            final Erasable decryption = decrypt(input);    
            return CryptoModuleHelper.INSTANCE.removeSalt(
                decryption, salt
            );
        }
        
    }

    @Override
    public byte[] createSalt(final int numberOfBytes) {
        // The helper produces the salt, and numberOfBytes sets its length.
        return CryptoModuleHelper.INSTANCE.createSalt(numberOfBytes);
    }
    
}
