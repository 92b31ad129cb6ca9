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
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Class to give access to key pairs which are stored as files.
 *
 */
public final class FileKeyPairProvider implements KeyPairProvider
{
    /**
     * Directory that holds the "public" and "private" key files.
     */
    private File fSecurityDir;

    /**
     * Constructor which takes a directory capable of storing files.
     * 
     * @param securityDir
     *            the parent directory in which to store the keys.
     */
    public FileKeyPairProvider(String securityDir)
    {
        fSecurityDir = new File(securityDir);
    }

    /**
     * Get the keys which are stored in the specified security directory.
     * 
     * @return {@link KeyPair}
     * @throws ModuleCreationException
     *             if unable to retrieve or otherwise make the key pair.
     */
    @Override
    public KeyPair getKeyPair() throws ModuleCreationException
    {
        KeyPair keyPair;
        try
        {
            // Any read failure replaces both key files with a newly generated pair. This includes
            // a private key file that is still writable.
            keyPair = readKeyPair(fSecurityDir);
        }
        catch (IOException | ClassNotFoundException | IncorrectPermissionsException e)
        {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to read keys from " + fSecurityDir);
            try
            {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating new key pair.");
                keyPair = createKeyPair();
                storeKeyPair(keyPair, fSecurityDir);
            }
            catch (CryptoException crypto)
            {
                throw new CouldNotGenerateKeyPairException(crypto);
            }
            catch (IOException ioe)
            {
                throw new UnableToWriteKeyInformationToPathException(fSecurityDir, ioe);
            }
        }
        return keyPair;
    }

    /**
     * @return <code>KeyPair</code> object
     * @throws CryptoException
     *             if there is an error while creating the {@link KeyPair}.
     */
    private KeyPair createKeyPair() throws CryptoException
    {
        return CryptoModuleHelper.INSTANCE.generateKeyPair();
    }

        /**
         * Thrown by readKeyPair and caught in getKeyPair, where it triggers regeneration. The
         * message names only the file name, not the full path.
         */
        private static final class IncorrectPermissionsException extends CryptoException
        {
            private final BaseMsgID fBaseMsgID;

            IncorrectPermissionsException(final Path path)
            {
                fBaseMsgID = new mjs.IncorrectPermissionOnKeyFile(path.getFileName().toString());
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
     * Read the keys from the specified directory {@link File}.
     * <p>
     * File contents must be <code>Key</code> objects.
     * 
     * @param file
     *            the location of the key files.
     * @return the keys in to a {@link KeyPair} object.
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws IncorrectPermissionsException
     *             if the private key file is writable
     */
    private static KeyPair readKeyPair(File file) throws IOException, ClassNotFoundException, IncorrectPermissionsException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Reading key pair from " + file);
        final File publicKeyFile = new File(file, "public");
        final File privateKeyFile = new File(file, "private");

        final Path path = privateKeyFile.toPath();
        // A private key file the process can still write is rejected. Files.isWritable returns
        // false for a missing file, so a missing key passes here and fails in readKey with an
        // IOException instead.
        if( Files.isWritable(path) )
        {
            throw new IncorrectPermissionsException(path);
        }

        // This check runs before reading, so a rejected file is never deserialized. A file holding
        // another Key type fails the cast with a ClassCastException, which getKeyPair does not
        // catch.
        final PublicKey publicKey = (PublicKey) readKey(publicKeyFile);
        final PrivateKey privateKey = (PrivateKey) readKey(privateKeyFile);

        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Create the specified directory {@link File} if it does not already exist, then store the key pair
     * in that location.
     * 
     * @param keyPair
     * @param file
     *            the directory in which to store the key files.
     * @throws IOException
     */
    private static void storeKeyPair(KeyPair keyPair, File file) throws IOException
    {
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                throw new UnableToCreateSecurityDirectoryIOException(file);
            }
        }

        File publicKeyFile = new File(file, "public");
        // The public key is written first. If writing the private key fails, the public file has
        // already been replaced.
        writeKey(keyPair.getPublic(), publicKeyFile);

        File privateKeyFile = new File(file, "private");
        // A private file left read-only by an earlier store is made writable again first.
        if (privateKeyFile.exists())
        {
            privateKeyFile.setWritable(true, true);
        }
        writeKey(keyPair.getPrivate(), privateKeyFile);

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Setting security directory to read only.");
        // The file must stay writable while writeKey runs. It is made read-only only afterwards,
        // which is the state readKeyPair requires.
        SecureFilePermissions.makeOwnerReadableOnly( privateKeyFile.toPath() );
        // On Windows, where the call above does nothing, the read-only attribute is what lets
        // readKeyPair accept this file.
        privateKeyFile.setReadOnly();

        // Directory permissions change last, after both key files exist.
        SecureFilePermissions.makeOwnerWritableOnly( file.toPath() );

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Wrote key pair to security dir " + file);
    }

    /**
     * Read the specified <code>file</code> into a <code>Key</code> object.
     * 
     * @param file
     *            the file containing the key
     * @return {@link Key}
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static Key readKey(File file) throws IOException, ClassNotFoundException
    {
        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis))
        {
            return (Key) ois.readObject();
        }
    }

    /**
     * Write the specified <code>key</code> to the <code>file</code>.
     * 
     * @param key
     *            the key to write
     * @param file
     * @throws IOException
     */
    private static void writeKey(final Key key, final File file) throws IOException
    {
        try (FileOutputStream fos = new FileOutputStream(file); ObjectOutputStream oos = new ObjectOutputStream(fos))
        {
            oos.writeObject(key);
        }
    }
}
