package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.EnumSet;
import java.util.Set;

/**
 * Provides a key pair as a pair of Java serialised keys
 * on the file system in the given security directory.
 * 
 */
public final class FileKeyPairProvider implements KeyPairProvider {

    /**
     * POSIX permissions for the private key file: owner read only.
     */
    private static final Set<PosixFilePermission> POSIX_OWNER_READ_ONLY = EnumSet.of(PosixFilePermission.OWNER_READ);
    
    /**
     * POSIX permissions for the security directory: only the owner has access.
     */
    private static final Set<PosixFilePermission> POSIX_OWNER_WRITABLE_ONLY = EnumSet.of(
        PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE
    );

    private File fSecurityDir;
    
    public FileKeyPairProvider(final String securityDirPath) {
        this.fSecurityDir = new File(securityDirPath);
    }
    
    /**
     * Returns the pre-existing or newly created key pair.
     */
    @Override
    public KeyPair getKeyPair() throws ModuleCreationException {
        // A missing public file, a missing or writable private file, or unreadable contents all
        // lead to a fresh pair that replaces both files.
        try {
            // try reading key
            return readKeyPair(fSecurityDir);
        } catch (IOException | ClassNotFoundException | IncorrectPermissionsException readError) {
            PackageInfo.LOGGER.log(
                 DistcompLevel.FOUR, "Unable to read keys from " + fSecurityDir);
            try {
                PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, "Creating new key pair.");
                // key was unobtainable, so create it:
                KeyPair keyPair = createKeyPair();
                // The pair is stored before it is returned, so the next call reads back the same
                // pair.
                storeKeyPair(keyPair, fSecurityDir);
                return keyPair;
            } catch (CryptoException keyGenerationError) {
                // The CryptoException is wrapped in ModuleCreationException, which is unchecked.
                throw new CouldNotGenerateKeyPairException(keyGenerationError);
            } catch (IOException ioError) {
                throw new UnableToWriteKeyInformationToPathException(fSecurityDir, ioError);
            }
        }
    }
    
    /**
     * Create a new key pair using the crypto module
     */
    private KeyPair createKeyPair() throws CryptoException {
        return CryptoModuleHelper.INSTANCE.generateKeyPair();
    }
    
    /**
     * Read key pair from security dir
     */
    private static KeyPair readKeyPair(final File securityDir)
        throws IOException, ClassNotFoundException, IncorrectPermissionsException {
        
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Reading key pair from " + securityDir);
        // These file names must match the ones in storeKeyPair.
        File publicKeyFile = new File(securityDir,"public");
        File privateKeyFile = new File(securityDir,"private");

        // a writable private key file is rejected
        Path path = privateKeyFile.toPath();
        // Files.isWritable checks access for the running process. It also reports false for a file
        // that does not exist, so a missing private file passes here and fails in readKey with an
        // IOException.
        if (Files.isWritable(path)) {
            throw new IncorrectPermissionsException(path);
        }
        // Both casts assume the files hold the key types that storeKeyPair wrote to them.
        PublicKey pubKey = (PublicKey) (readKey(publicKeyFile));
        PrivateKey privKey = (PrivateKey) (readKey(privateKeyFile));
        return new KeyPair(pubKey, privKey);
    }
    
    /**
     * Exception thrown when we have to load keys but they have been stored with incorrect permissions.
     */
    private static final class IncorrectPermissionsException extends CryptoException
    {
        private final BaseMsgID fBaseMsgID;

        IncorrectPermissionsException(Path file) {
            super();

            // Only the file name goes into the message, not the full path.
            fBaseMsgID = new mjs.IncorrectPermissionOnKeyFile(file.getFileName().toString());
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }

    /**
     * Store key pair in security dir
     */
    private static void storeKeyPair(final KeyPair keyPair, final File securityDir) throws IOException {
        File publicKeyFile = new File(securityDir,"public");
        File privateKeyFile = new File(securityDir,"private");
        // mkdirs also creates missing parent directories.
        if (!securityDir.exists()) {
            if (!securityDir.mkdirs()) {
                throw new UnableToCreateSecurityDirectoryIOException(securityDir);
            }
        }
        // Both keys are written before any permissions change. A private file left read-only by an
        // earlier store is made writable again first.
        writeKey(keyPair.getPublic(), publicKeyFile);
        if (privateKeyFile.exists()) {
            privateKeyFile.setWritable(true, true);
        }
        writeKey(keyPair.getPrivate(), privateKeyFile);

        // Files.setPosixFilePermissions needs a POSIX file system, so these steps are skipped on
        // Windows.
        if (!PlatformInfo.isWindows()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Setting security directory to read only.");
            // Owner read-only (0400) is what lets readKeyPair accept this file on a later call.
            Files.setPosixFilePermissions(privateKeyFile.toPath(), POSIX_OWNER_READ_ONLY);
            // The directory gets owner-only access (0700) as the last step.
            Files.setPosixFilePermissions(securityDir.toPath(), POSIX_OWNER_WRITABLE_ONLY);
        } else {
            // On Windows the read-only attribute is what lets readKeyPair accept this file.
            privateKeyFile.setReadOnly();
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Wrote key pair to security dir " + securityDir);
    }

    /**
     * Read a Java serialised private or public key from the file.
     */
    private static Key readKey(final File file) throws IOException, ClassNotFoundException  {
        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream is = new ObjectInputStream(fis)) {
            return (Key) is.readObject();
        }
    }
    
    /**
     * Write a Java serialised private or public key into the file.
     */
    private static void writeKey(final Key key, final File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file); ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(key);
        }
    }
    
    // Exceptions
    
    /**
     * Wrapped Exception for failed key pair creation.
     */
    private static class CouldNotGenerateKeyPairException extends ModuleCreationException {
        CouldNotGenerateKeyPairException(final Throwable cause) {
            super(cause);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.CouldNotGenerateKeyPair(getCause().getMessage());
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.CouldNotGenerateKeyPair(getCause().getLocalizedMessage());
        }
    }
}
