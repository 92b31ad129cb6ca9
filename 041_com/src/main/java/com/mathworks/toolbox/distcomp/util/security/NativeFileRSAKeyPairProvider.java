package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CouldNotGenerateKeyPairException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.SecureFilePermissions;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.UnableToCreateSecurityDirectoryIOException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.UnableToWriteKeyInformationToPathException;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one RSA key pair per key size in files under a security directory. The files are created
 * on first use.
 */
public final class NativeFileRSAKeyPairProvider {

    static {
        System.loadLibrary("nativecrypto");
    }

    private static final String PUBLIC_KEY_FILE_PREFIX = "nativepublic_";
    private static final String PRIVATE_KEY_FILE_PREFIX = "nativeprivate_";

    /**
     * Serializes file setup and permission changes within this instance only.
     */
    private final Object fSecurityDirLock = new Object();
    private final File fSecurityDir;

    public NativeFileRSAKeyPairProvider(String securityDir) {
        fSecurityDir = new File(securityDir);
    }

    /**
     * mkdirs also creates any missing parent directories.
     */
    private void ensureDirExists(File f) throws IOException {
        if (!f.exists()) {
            boolean ok = f.mkdirs();
            if (!ok) throw new UnableToCreateSecurityDirectoryIOException(fSecurityDir);
        }
    }

    /**
     * Ensures that the key file exists, so that the native code writes to a file
     * provided by the Java code.
     * @param f
     */
    private void ensureFileExists(File f) throws IOException {
        if (!f.exists()) {
            boolean ok = f.createNewFile();
            // If we fail to create the file, we need to report an error.
            // Failure may be because the directory exists already but is not writeable.
            if (!ok) throw new CouldNotGenerateKeyPairException(new CreateFileErrorException(f));
        }
    }

    /**
     * Each size has its own pair of files, so a call for RSA2048 never touches the RSA4096 files.
     */
    public NativeRSAKeyPair getKeyPair(NativeRSAKeyPair.KeySize keySize) {
        try {
            synchronized (fSecurityDirLock) {
                ensureDirExists(fSecurityDir);

                // Append e.g. "RSA2048" to the filenames
                String keySizeStr = keySize.name();

                // File names use the KeySize name, not its ordinal, so reordering constants keeps
                // existing files matched. Renaming a constant does not.
                File publicKeyFile = new File(fSecurityDir, PUBLIC_KEY_FILE_PREFIX + keySizeStr);
                ensureFileExists(publicKeyFile);

                File privateKeyFile = new File(fSecurityDir, PRIVATE_KEY_FILE_PREFIX + keySizeStr);
                ensureFileExists(privateKeyFile);
                // Closed to other users before native code writes the key, but still writable by
                // the owner so that it can.
                SecureFilePermissions.makeOwnerWritableOnly(privateKeyFile.toPath());

                // Canonical paths hand native code absolute paths with links and relative parts
                // resolved.
                String publicKeyFilePath = publicKeyFile.getCanonicalPath();
                String privateKeyFilePath = privateKeyFile.getCanonicalPath();

                // Create or load the key pair in native code.
                long keyPairPtr = nativeCreateRSAKeyPair(publicKeyFilePath, privateKeyFilePath, keySize.ordinal());

                // Make the private key file readable by its owner only.
                SecureFilePermissions.makeOwnerReadableOnly(privateKeyFile.toPath());

                // Make the directory containing both files writable by its owner only,
                // so no other user can add or remove key files.
                SecureFilePermissions.makeOwnerWritableOnly(fSecurityDir.toPath());

                // Create and return the Java handle.
                return new NativeRSAKeyPair(keyPairPtr, keySize);
            }
        } catch (IOException ioe) {
            // An IOException from any step is rethrown unchecked and names the security directory.
            throw new UnableToWriteKeyInformationToPathException(fSecurityDir, ioe);
        }
    }

    /**
     * Creates or loads the RSA key pair stored in the given public and private key files.
     * @param publicKeyFullFilePath - the path of the public rsa key file
     * @param privateKeyFullFilePath - the path of the private rsa key file
     * @param keySize - ordinal of the RSA key size
     * @return - rsaKeyPair ptr to object used in underlying encryption code
     */
    private static native long nativeCreateRSAKeyPair(String publicKeyFullFilePath, String privateKeyFullFilePath, int keySize);

    /**
     * Reports a file-creation failure using the same message ID for both plain and localized text.
     */
    private static final class CreateFileErrorException extends CryptoException {
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fBaseMsgID;

        CreateFileErrorException(File f) {
            fBaseMsgID = new mjs.CreateFileError(f.toString());
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
