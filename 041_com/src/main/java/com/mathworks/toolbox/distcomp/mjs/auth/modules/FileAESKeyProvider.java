package com.mathworks.toolbox.distcomp.mjs.auth.modules;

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
 * Class to give access to an AES key which is stored as a file.
 * 
 */
public class FileAESKeyProvider implements SymmetricKeyProvider
{
    /**
     * Key size in bits for KeyGenerator.init, so each generated key is 16 bytes long.
     */
    private static final int AES_KEY_LENGTH = 128;

    private final File fSecurityDir;

    public FileAESKeyProvider(String securityDir)
    {
        fSecurityDir = new File(securityDir);
    }

    /**
     * Get the key which is stored in the specified security directory, creating and storing a new one if it
     * cannot be read.
     * 
     * @return {@link Key}
     * @throws CryptoException
     *             if unable to retrieve the key.
     */
    @Override
    public Key getKey() throws CryptoException
    {
        try
        {
            // Any read failure leads to a newly generated key that replaces the stored one. This
            // includes a missing file, a truncated file and a file holding an unknown class.
            return readKey(fSecurityDir);
        }
        catch (IOException | ClassNotFoundException e)
        {
            Key key;
            try
            {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating new AES key.");
                key = generateAESKey();
                // The key is stored before it is returned, so later calls read the same key. If
                // storing fails, the generated key is dropped and the caller gets an exception.
                storeKey(key, fSecurityDir);
            }
            catch (IOException ioe)
            {
                throw new UnableToWriteKeyInformationToPathException(fSecurityDir, ioe);
            }
            return key;
        }
    }

    private Key generateAESKey()
    {
        KeyGenerator keyGenerator;
        try
        {
            keyGenerator = KeyGenerator.getInstance("AES");
        }
        catch (NoSuchAlgorithmException e)
        {
            // This is unchecked, and getKey catches only read and write failures, so it passes out
            // of getKey unchanged.
            throw new FailedToGenerateAESKeyRuntimeException(e);
        }

        keyGenerator.init(AES_KEY_LENGTH);
        return keyGenerator.generateKey();
    }

    private static class FailedToGenerateAESKeyRuntimeException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        FailedToGenerateAESKeyRuntimeException(Throwable t)
        {
            // Only the message text built from the checked exception is kept. The throwable t is
            // not set as the cause.
            super(new FailedToGenerateAESKeyException(t).getMessage());
        }
    }

    /**
     * Read the key from the specified directory {@link File}.
     * <p>
     * File contents must be a <code>Key</code> object.
     * 
     * @param file
     *            the location of the key file.
     * @return the key as a {@link Key} object.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static Key readKey(File file) throws IOException, ClassNotFoundException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Reading AES key from " + file);
        // This file name must match the one used by storeKey.
        final File keyFile = new File(file, "aes_private");
        try (FileInputStream fis = new FileInputStream(keyFile); ObjectInputStream ois = new ObjectInputStream(fis))
        {
            return (Key) ois.readObject();
        }
    }

    /**
     * Create the specified directory {@link File} if it does not already exist, then store the key in that
     * location.
     * 
     * @param key
     * @param file
     *            the directory in which to store the key file.
     * @throws IOException
     */
    private static void storeKey(final Key key, final File file) throws IOException
    {
        // mkdirs also creates missing parent directories. A false result means the directory still
        // could not be made.
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                throw new UnableToCreateSecurityDirectoryIOException(file);
            }
        }

        // FileOutputStream truncates any existing key file of this name.
        final File keyFile = new File(file, "aes_private");
        keyFile.createNewFile();
        keyFile.setReadable(false, false);
        keyFile.setReadable(true, true);
        keyFile.setWritable(false, false);
        keyFile.setWritable(true, true);
        try (FileOutputStream fos = new FileOutputStream(keyFile); ObjectOutputStream oos = new ObjectOutputStream(fos))
        {
            oos.writeObject(key);
        }

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Wrote AES key to security dir " + file);
    }
}
