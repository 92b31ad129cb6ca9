/*
 * Supplies one AES key kept as a Java-serialised object in a file named aes_private under a
 * security directory. getKey reads that file on every call. On any read or deserialisation error
 * it generates a new 128-bit key, writes it over the file with owner-only permissions and returns
 * it. Nothing is cached in memory, so a caller that needs one stable key should call getKey once
 * and keep the result.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * Provides a key for symmetric encryption such as AES.
 * The key is stored on disc at a certain path and all subsequent requests
 * will find that key by reading it from disk.
 */
public class FileAESKeyProvider implements SymmetricKeyProvider {
    
    /**
     * Key size in bits passed to KeyGenerator.init; 128 is the smallest AES size.
     */
    private static final int AES_KEY_LENGTH = 128;
    private final File fSecurityDir;
    
    public FileAESKeyProvider(final String securityDirPath) {
        this.fSecurityDir = new File(securityDirPath);
    }
    
    /**
     * Returns the pre-existing or newly created key.
     */
    @Override
    public Key getKey() throws CryptoException {
        // A missing, unreadable or corrupt file all land in the catch and produce a new key that
        // replaces the old one. Data encrypted under the old key cannot then be decrypted with the
        // returned key.
        try {
            // try reading key
            return readKey(fSecurityDir);
        } catch (IOException | ClassNotFoundException readError) {
            // could not read key, so create it:
            PackageInfo.LOGGER.log(
                DistcompLevel.FOUR, "Creating new AES key."
            );
            Key key = generateAESKey();
            try {
                storeKey(key, fSecurityDir);
            } catch (IOException ioError) {
                // If the new key cannot be written, the caller gets an exception rather than a key
                // that the next call would not find.
                throw new UnableToWriteKeyInformationToPathException(fSecurityDir, ioError);
            }
            return key;
        }
    }
    
    /**
     * Generate new AES key
     */
    private Key generateAESKey() {
        KeyGenerator keyGen;
        try {
            // getInstance fails here only if the runtime has no AES provider, and that case
            // becomes an unchecked exception.
            keyGen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException ex) {
            // at this point, AES should be available.
            throw new FailedToGenerateAESKeyRuntimeException(ex);
        }
        keyGen.init(AES_KEY_LENGTH);
        return keyGen.generateKey();
    }
    
    /**
     * Read key from security dir
     */
    private static Key readKey(final File securityDir) throws IOException, ClassNotFoundException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Reading AES key from " + securityDir);
        File file = new File(securityDir,"aes_private");
        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream is = new ObjectInputStream(fis)) {
            // A file holding a non-Key object throws ClassCastException, which getKey does not
            // catch, so it propagates instead of causing regeneration.
            return (Key) is.readObject();
        }
    }
    
    /**
     * Store key in security dir
     */
    private static void storeKey(final Key key, final File securityDir) throws IOException {    
        File file = new File(securityDir,"aes_private");
        if (!securityDir.exists()) {
            if (!securityDir.mkdirs()) {
                throw new UnableToCreateSecurityDirectoryIOException(securityDir);
            }
        }
        // The file must exist before setReadable and setWritable can act on it. Each pair first
        // clears the permission for everyone and then grants it back to the owner only, and this
        // happens before any key bytes are written.
        file.createNewFile();
        file.setReadable(false, false);
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
        try (FileOutputStream fos = new FileOutputStream(file); ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(key);
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Wrote AES key to security dir " + securityDir);
    }
    
    
    // Exceptions
    
    /**
     * Wrapped Exception for failed AES key creation.
     */
    private static class FailedToGenerateAESKeyRuntimeException extends RuntimeException {
        FailedToGenerateAESKeyRuntimeException(final Throwable cause) {
            // Carries the catalogue message of a FailedToGenerateAESKeyException built on the
            // cause.
            super(new FailedToGenerateAESKeyException(cause).getMessage());
        }
    }
    
    private static class FailedToGenerateAESKeyException extends CryptoException {
        FailedToGenerateAESKeyException(final Throwable cause) {
            super(cause);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.FailedToGenerateAESKey(getCause().getMessage());
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.FailedToGenerateAESKey(getCause().getLocalizedMessage());
        }
    }
}
