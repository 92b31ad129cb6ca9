/*
 * Hybrid encryption for key pair bootstrapping: each call to encrypt makes a new AES key, encrypts
 * that key's raw bytes with the public key through CryptoModuleHelper, and encrypts the message
 * with the AES key. The two results are wrapped in a KeyMsgPackage and Java-serialized into one
 * EncryptedObject. Decryption reverses these steps. It deserializes the package with a class
 * whitelist, recovers the AES key with the private key, and then decrypts the message. The salted
 * variants prepend the salt on encryption, then check and strip it on decryption.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;

/**
 * A {@link CryptoModule} to be used during key pair bootstrapping. Each message is
 * encrypted with a fresh AES key, which is itself encrypted with the public key.
 */
final class CryptoModuleKeyPairBootstrap implements CryptoModule
{
    /**
     * Key size in bits, passed to KeyGenerator.init for each message key.
     */
    private static final int AES_KEY_LENGTH = 128;

    /**
     * Runs once when the class loads, so the helper is initialized before any encryptor or
     * decryptor from this module calls it.
     */
    static
    {
        CryptoModuleHelper.INSTANCE.initialize();
    }

    /**
     * The public half goes to each encryptor and the private half to each decryptor. A null pair
     * fails with NullPointerException in getEncryptor or getDecryptor.
     */
    private KeyPair fKeyPair;

    CryptoModuleKeyPairBootstrap(KeyPair keyPair)
    {
        fKeyPair = keyPair;
    }

    public Encryptor getEncryptor() throws CryptoException
    {
        return new KeyPairBootstrapEncryptor(fKeyPair.getPublic(), AES_KEY_LENGTH);
    }

    public Decryptor getDecryptor() throws CryptoException
    {
        return new KeyPairBootstrapDecryptor(fKeyPair.getPrivate());
    }

    /**
     * Serializable, so an encryptor holding only the public key and key length can be passed on;
     * the decryptor holding the private key does not implement Serializable.
     */
    private static final class KeyPairBootstrapEncryptor implements Encryptor, Serializable
    {
        private static final long serialVersionUID = 1L;

        private final PublicKey fPublicKey;

        private final int fAESKeyLength;

        KeyPairBootstrapEncryptor(PublicKey publicKey,
                                  int aesKeyLength)
        {
            fPublicKey = publicKey;
            fAESKeyLength = aesKeyLength;
        }

        public EncryptedObject encrypt(Erasable message) throws CryptoException
        {
            Key key;
            try
            {
                // A new key is generated for every message, so no two messages share an AES key. A
                // NoSuchAlgorithmException is rethrown as a CryptoException subtype.
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(fAESKeyLength);
                key = keyGen.generateKey();
            }
            catch(NoSuchAlgorithmException e)
            {
                throw new FailedToGenerateAESKeyException(e);
            }

            // Only the raw key bytes go through the public-key step; the message itself is
            // encrypted symmetrically below.
            EncryptedObject encryptedKey =
                CryptoModuleHelper.INSTANCE.encryptKeyPair(key.getEncoded(), fPublicKey);

            EncryptedObject encryptedMsg =
                CryptoModuleHelper.INSTANCE.encryptSymmetric(message.get(), key);

            KeyMsgPackage kmp = new KeyMsgPackage(encryptedKey, encryptedMsg);

            // readKeyMsgPackage expects exactly this serialized form, so changing how the package
            // is written must be matched there.
            return new EncryptedObject(SerializationUtils.serialize(kmp));
        }

        public EncryptedObject encryptWithSalt(Erasable message,
                                               byte[] salt) throws CryptoException
        {
            // The salt is prepended: a 4-byte salt and a 10-byte message give 14 plaintext bytes,
            // and decryptWithSalt strips the first 4 again.
            return encrypt(Erasable.concat(salt, message.get()));
        }

        public byte[] createSalt(int saltLength)
        {
            return CryptoModuleHelper.INSTANCE.createSalt(saltLength);
        }
    }

    private static final class KeyPairBootstrapDecryptor implements Decryptor
    {
        private final PrivateKey fPrivateKey;

        private KeyPairBootstrapDecryptor(PrivateKey privateKey)
        {
            fPrivateKey = privateKey;
        }

        public Erasable decrypt(EncryptedObject encryptedMessage) throws CryptoException
        {
            // The order is fixed: unpack first, then recover the AES key with the private key, and
            // only then decrypt the message.
            KeyMsgPackage kmp = readKeyMsgPackage(encryptedMessage.get());

            byte[] aesKeyBytes =
                CryptoModuleHelper.INSTANCE.decryptKeyPair(kmp.getEncryptedKey(), fPrivateKey);

            // The key is rebuilt from its raw bytes; the algorithm name must match the "AES" used
            // by the encryptor.
            Key aesKey =
                new SecretKeySpec(aesKeyBytes, 0, aesKeyBytes.length, "AES");

            return new Erasable(
                CryptoModuleHelper.INSTANCE.decryptSymmetric(kmp.getEncryptedMsg(), aesKey));
        }

        private static KeyMsgPackage readKeyMsgPackage(byte[] bytes)
        {
            // resolveClass is consulted for each class descriptor in the stream, and only
            // KeyMsgPackage, EncryptedObject and byte[] are accepted. Any other class raises
            // InvalidClassException, which surfaces as the unchecked SerializationException rather
            // than a CryptoException. Adding fields of new types to either class requires adding
            // them here.
            try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))
                {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException
                    {
                        String name = desc.getName();
                        if(!name.equals(KeyMsgPackage.class.getName())
                           && !name.equals(EncryptedObject.class.getName())
                           && !name.equals(byte[].class.getName()))
                        {
                            throw new InvalidClassException(name, "Unexpected class in key message package");
                        }
                        return super.resolveClass(desc);
                    }
                })
            {
                return (KeyMsgPackage) in.readObject();
            }
            catch(IOException | ClassNotFoundException e)
            {
                throw new SerializationException(e);
            }
        }

        public Erasable decryptWithSalt(EncryptedObject encryptedMessage,
                                        byte[] salt) throws CryptoException
        {
            Erasable saltedMsg = decrypt(encryptedMessage);
            int saltLength =  salt.length;

            // With an empty salt nothing was prepended, so the decrypted bytes are returned
            // unchanged.
            if(saltLength == 0)
            {
                return saltedMsg;
            }

            // The leading saltLength bytes must equal the supplied salt, or SaltMismatchException
            // is thrown.
            byte[] saltInMsg = new byte[saltLength];
            System.arraycopy(saltedMsg.get(), 0, saltInMsg, 0, saltLength);

            if(!Arrays.equals(salt, saltInMsg))
            {
                throw new SaltMismatchException();
            }

            // The remainder after the salt is the message: 14 decrypted bytes with a 4-byte salt
            // leave 10.
            byte[] msg = new byte[saltedMsg.get().length - saltLength];
            System.arraycopy(saltedMsg.get(), saltLength, msg, 0, msg.length);

            // The salted buffer is erased only after the message bytes have been copied out of it.
            saltedMsg.erase();
            return new Erasable(msg);
        }
    }

    /**
     * Pairs the encrypted AES key with the message it encrypted so both travel as one serialized
     * unit; its class name is on the whitelist in readKeyMsgPackage.
     */
    private static final class KeyMsgPackage implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final EncryptedObject fEncryptedKey;

        private final EncryptedObject fEncryptedMsg;

        private KeyMsgPackage(EncryptedObject encryptedKey,
                              EncryptedObject encryptedMsg)
        {
            fEncryptedKey = encryptedKey;
            fEncryptedMsg = encryptedMsg;
        }

        private EncryptedObject getEncryptedKey()
        {
            return fEncryptedKey;
        }

        private EncryptedObject getEncryptedMsg()
        {
            return fEncryptedMsg;
        }
    }
}
