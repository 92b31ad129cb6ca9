/*
 * Supplies encryptors and decryptors that apply symmetric encryption with one key, fetched from a
 * SymmetricKeyProvider at construction. Each getter returns a new object holding that same key,
 * and every operation delegates to CryptoModuleHelper, whose initialize runs once in the static
 * block before any instance exists. The salted forms mirror each other: encryption adds the salt
 * and then encrypts, decryption decrypts and then removes it, so both must be given the same salt
 * bytes.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.Serializable;
import java.security.Key;

/**
 * <p>
 * This crypto module encrypts objects that are to be stored persistently (e.g. on disk).
 * </p>
 */
public final class StorageAESCryptoModule implements CryptoModule {

    private final Key fKey;

    static {
        CryptoModuleHelper.INSTANCE.initialize();
    }

    public StorageAESCryptoModule(SymmetricKeyProvider keyProvider) throws CryptoException {
        super();
        fKey = keyProvider.getKey();
    }

    @Override
    public Encryptor getEncryptor() throws CryptoException {
        return new AESStorageEncryptor(fKey);
    }

    @Override
    public Decryptor getDecryptor() throws CryptoException {
        return new AESStorageDecryptor(fKey);
    }

    private static final class AESStorageEncryptor implements Encryptor, Serializable {
        private static final long serialVersionUID = 7839095163646339178L;

        /**
         * Transient, so the key is not written out when the encryptor is serialized.
         */
        private final transient Key fKey;

        private AESStorageEncryptor(Key key) {
            super();
            fKey = key;
        }

        @Override
        public EncryptedObject encrypt(Erasable encryptee) throws CryptoException {
            return CryptoModuleHelper.INSTANCE.encryptSymmetric(encryptee.get(), fKey);
        }

        @Override
        public EncryptedObject encryptWithSalt(Erasable encryptee, byte[] salt) throws CryptoException {
            // Salt is added before encryption, so the ciphertext covers both salt and data.
            final Erasable saltedEncryptee = CryptoModuleHelper.INSTANCE.addSalt(encryptee, salt);
            return encrypt(saltedEncryptee);
        }

        @Override
        public byte[] createSalt(int i) {
            // The argument is passed straight through as the salt length requested from the
            // helper.
            return CryptoModuleHelper.INSTANCE.createSalt(i);
        }
    }

    private static final class AESStorageDecryptor implements Decryptor {

        private final Key fKey;

        private AESStorageDecryptor(Key key) {
            super();
            fKey = key;
        }

        @Override
        public Erasable decrypt(EncryptedObject encryptedObject) throws CryptoException {
            return new Erasable(CryptoModuleHelper.INSTANCE.decryptSymmetric(encryptedObject, fKey));
        }

        @Override
        public Erasable decryptWithSalt(EncryptedObject encryptedObject, byte[] salt) throws CryptoException {
            // Decrypts first, since the salt sits inside the ciphertext and can only be removed
            // from the plaintext.
            final Erasable decrypted = decrypt(encryptedObject);
            return CryptoModuleHelper.INSTANCE.removeSalt(decrypted, salt);
        }
    }
}
