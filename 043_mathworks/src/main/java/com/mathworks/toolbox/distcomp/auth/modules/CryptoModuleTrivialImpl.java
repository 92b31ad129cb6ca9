package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.util.Random;

/**
 * Trivial implementation of {@link CryptoModule}. Most importantly this
 * performs no real protection of the data it returns, and should <b>never</b>
 * be used in production or non-development code. Instead, it allows other
 * code to function without requiring a true {@link CryptoModule}.
 * 
 * Data passed to &amp; returned from the Encryptor is neither encrypted or 
 * hashed.
 */
public final class CryptoModuleTrivialImpl implements CryptoModule {

    private Random fRandom;

    /**
     * Get a new {@link CryptoModule.Encryptor}.
     *
     * @return Encryptor.
     */
    public Encryptor getEncryptor() {
        return new TrivialEncryptor();
    }

    private static class TrivialEncryptor implements Encryptor {
        public EncryptedObject encrypt(Erasable aData) {
            return new EncryptedObject(aData.get());
        }
        public EncryptedObject encryptWithSalt(Erasable aData, byte[] aSalt)  {
            return encrypt(aData);
        }
    }

    /**
     * Get a new {@link CryptoModule.Decryptor}.
     *
     * @return Decryptor.
     */
    public Decryptor getDecryptor() {
        return new Decryptor() {
            public Erasable decrypt(EncryptedObject aEncryptedData) {
                return new Erasable(aEncryptedData.get());
            }
            public Erasable decryptWithSalt(EncryptedObject aEncryptedData, byte[] aSalt)  {
                return decrypt(aEncryptedData);
            } 
        };
    }
     
    /**
     * Get a new {@link CryptoModule.Hasher}.
     *
     * @return Hasher.
     */
    public Hasher getHasher() {
        return new TrivialHasher();
    }

    private static class TrivialHasher implements Hasher {
        public Erasable createHash(Erasable aData) {
            return new Erasable(aData.get());
        }
    }

    /**
     * Create some salt. While this method will behave in a random way, this
     * has no standard of being cryptographically sound.
     * 
     * @param aSize Number of bytes of Salt to create.
     *
     * @return Salt.
     */
    public byte[] createSalt(int aSize) {
        byte[] salt = new byte[aSize];
        getRandom().nextBytes(salt);
        return salt;
    }

    private Random getRandom() {
        if (fRandom == null) {
            fRandom = new Random();
        }
        return fRandom;
    }

}
