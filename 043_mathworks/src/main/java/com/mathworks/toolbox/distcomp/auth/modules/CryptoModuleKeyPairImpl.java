/*
 * Provides encryption, decryption, hashing, salting and signing with a single key pair that
 * persists in a security directory. The constructor first tries to read serialized keys from files
 * named public and private there; if reading fails with an I/O or class-loading error it generates
 * a fresh pair and writes it back, creating the directory if needed. Encryptors use the public key
 * while decryptors and signing use the private key, with the algorithms themselves delegated to
 * CryptoModuleKeyPairImplHelper. The key pair is the only instance state and is fixed after
 * construction.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Crypto module implementation using public/private keys
 */
public class CryptoModuleKeyPairImpl implements CryptoModule {
    private KeyPair fKeyPair;

    /**
     * A failed read is logged rather than thrown, so a missing or unreadable directory leads to
     * new keys; only failing to generate or to write them stops construction with
     * ModuleCreationException.
     */
    public CryptoModuleKeyPairImpl(String secDir) throws ModuleCreationException {
        File secDirFile = new File(secDir);

        try {
            fKeyPair = readKeyPair(secDirFile);
        } catch (IOException | ClassNotFoundException exc) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to read keys from " + secDirFile);
            try {
                fKeyPair = createNewKeyPair();
                storeKeyPair(secDirFile);
            } catch (CryptoException e) {
                throw new ModuleCreationException("Could not generate keypair", e);
            } catch (IOException e) {
                throw new ModuleCreationException("Unable to write key information to " + secDirFile, e);
            }
        }
    }

    public Encryptor getEncryptor() {
        return new KeyPairEncryptor(fKeyPair.getPublic());
    }

    /**
     * Holds only a public key, so it can encrypt but not decrypt; getEncryptor hands out a new one
     * per call.
     */
    private static class KeyPairEncryptor implements Encryptor {
        private PublicKey iPublicKey;

        public KeyPairEncryptor(PublicKey publicKey) {
            iPublicKey = publicKey;
        }

        public EncryptedObject encrypt(Erasable credentials) throws CryptoException {

            return new EncryptedObject(CryptoModuleKeyPairImplHelper.encrypt(credentials.get(), iPublicKey));
        }

        /**
         * Salt and credential bytes are passed to Erasable.concat and the result encrypted as one
         * block; decryptWithSalt expects the salt as a leading prefix of the decrypted data.
         */
        public EncryptedObject encryptWithSalt(Erasable credentials, byte[] salt) throws CryptoException {

            return encrypt(Erasable.concat(salt, credentials.get()));
        }
    }

    public Decryptor getDecryptor() {
        try {
            return new Decryptor() {
                public Erasable decrypt(EncryptedObject encryptedObject) throws CryptoException {
                    return new Erasable(CryptoModuleKeyPairImplHelper.decrypt(
                            encryptedObject.get(), fKeyPair.getPrivate()));
                }

                // Decrypts first, then checks and strips a salt prefix; for example with a 4-byte
                // salt and 20 decrypted bytes, the first 4 must equal salt and the remaining 16
                // are returned.
                public Erasable decryptWithSalt(
                        EncryptedObject encryptedObject, byte[] salt) throws CryptoException {

                    Erasable allData = decrypt(encryptedObject);
                    
                    byte[] actualSalt = new byte[salt.length];
                    
                    // do nothing if salt not used
                    if (actualSalt.length == 0)
                        return allData;
                    
                    // If the decrypted data is shorter than the salt, System.arraycopy throws
                    // IndexOutOfBoundsException.
                    System.arraycopy(allData.get(), 0, actualSalt, 0, actualSalt.length);

                    if (!Arrays.equals(salt, actualSalt)) {
                        throw new CryptoException("Salt mismatch", null);
                    }
                    
                    // get data without salt
                    byte[] dataWithoutSalt = new byte[allData.get().length - actualSalt.length];
                    // Copies the bytes after the salt into a new array so that allData, salt
                    // included, can be erased before returning.
                    System.arraycopy(allData.get(), actualSalt.length, dataWithoutSalt, 0, dataWithoutSalt.length);
                    
                    // erase all data including salt
                    allData.erase();
                    
                    // return only the decrypted data without salt
                    return new Erasable(dataWithoutSalt);
                }
            };
        } catch (Throwable ex) {
            // sneakyThrow rethrows the caught Throwable as is, without wrapping, even when it is a
            // checked exception.
            sneakyThrow(ex);
            // never reached
            return null;
        }
    }

    public Hasher getHasher() {
        return new KeyPairHasher();
    }

    private static class KeyPairHasher implements Hasher {

        public Erasable createHash(Erasable input) throws CryptoException {
            return new Erasable(CryptoModuleKeyPairImplHelper.hash(input.get()));
        }
    }

    public byte[] createSalt(int saltLength) throws CryptoException {
        return CryptoModuleKeyPairImplHelper.createSalt(saltLength);
    }

    public byte[] sign(Erasable data) throws CryptoException {
        return CryptoModuleKeyPairImplHelper.sign(data.get(), fKeyPair.getPrivate());
    }

    /**
     * Verification uses the caller's public key, not this module's, so signatures from other key
     * pairs can be checked.
     */
    public boolean verify(Erasable data, byte[] signature, PublicKey toCompareWith) throws CryptoException {
        return CryptoModuleKeyPairImplHelper.verify(data.get(), signature, toCompareWith);
    }

    public PublicKey getPublicKey() {
        return fKeyPair.getPublic();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // private methods to store and retrieve keys

    private KeyPair createNewKeyPair() throws CryptoException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating new key pair.");
        return CryptoModuleKeyPairImplHelper.generateKeyPair();
    }

    private KeyPair readKeyPair(File secDir) throws IOException, ClassNotFoundException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Reading key pair from " + secDir);
        File publicFile  = new File(secDir, "public");
        File privateFile = new File(secDir, "private");
        // A file holding another key type makes the cast throw ClassCastException, which the
        // constructor does not catch.
        PublicKey pubKey = (PublicKey) readKey(publicFile);
        PrivateKey priKey = (PrivateKey) readKey(privateFile);
        
        return new KeyPair(pubKey, priKey);
    }

    private void storeKeyPair(File secDir) throws IOException {
        File publicFile  = new File(secDir, "public");
        File privateFile = new File(secDir, "private");
        
        // mkdirs returning false becomes an IOException, which the constructor reports as a write
        // failure.
        if (!secDir.exists()) {
            if (!secDir.mkdirs())
                throw new IOException("Unable to create security directory " + secDir);
        }
        
        // The public key is written first, so a failure on the private key can leave only the
        // public file behind.
        writeKey(fKeyPair.getPublic(),  publicFile);
        writeKey(fKeyPair.getPrivate(), privateFile);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Wrote key pair to security dir " + secDir);
    }
    
    private Key readKey(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        ObjectInputStream iis = null;
        // If the ObjectInputStream constructor fails while reading the stream header, iis stays
        // null and the finally block closes fis directly; otherwise closing iis also closes fis.
        try {
            iis = new ObjectInputStream(fis);
            return (Key) iis.readObject();
        } finally {
            if (iis != null) 
                iis.close();
            else
                fis.close();
        }
    }
    
    private void writeKey(Key key, File file) throws IOException {
        // try-with-resources closes the object stream and then the file stream, even when
        // writeObject throws.
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(key);
        }
    }
    
    // <T extends Throwable> lets a checked exception be thrown without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        // The unchecked cast to T is erased at run time, so any Throwable is thrown unchanged
        // while callers need not declare it.
        throw (T) exception;
    }
}
