/*
 * Loads a public/private key pair from two files named "public" and "private" in a directory, or
 * generates and saves a new pair when they cannot be read. getKeyPair tries readKeyPair first. Any
 * IOException or ClassNotFoundException, including a missing file or directory, leads to
 * createKeyPair and then storeKeyPair. storeKeyPair creates the directory if needed and writes
 * each key with Java object serialization. Errors while generating or writing a new pair are
 * wrapped in ModuleCreationException.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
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

/**
 * Creates and stores key pairs.
 */
public final class KeyPairProvider
{
    
    /**
     * Returns the stored pair when both files read back; otherwise it returns a new pair. A new
     * pair is returned only after storeKeyPair has finished without throwing, so both of its files
     * have been written.
     */
    public static KeyPair getKeyPair(String path) throws ModuleCreationException
    {
    
        File         dir = new File(path);
        KeyPair keyPair  = null;
        
        try {
            keyPair = readKeyPair(dir);
        }
        catch (IOException | ClassNotFoundException e) {
            
            // keyPair doesn't already exist or can't be read back.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Unable to read keys from " + dir);
            
            try {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Creating new key pair.");
                
                // The pair is generated before anything touches the disk, so a CryptoException
                // here leaves the directory as it was.
                keyPair = createKeyPair();
                // A missing or unreadable file for either key is enough to get here, and then both
                // files are rewritten with the new pair.
                storeKeyPair(keyPair, dir);
            }
            catch (CryptoException e1) {
                throw new ModuleCreationException("Could not generate keypair", e1);
            }
            catch (IOException ex) {
                throw new ModuleCreationException("Unable to write key information to " + dir, ex);
            }
        }
        return (keyPair);
    }
    
    
    /**
     * Generates an in-memory pair through the helper and writes nothing to disk.
     */
    public static KeyPair createKeyPair() throws CryptoException
    {
        return CryptoModuleKeyPairImplHelper.generateKeyPair();
    }

    
    /**
     * Reads the public key before the private key. An exception from either read propagates, so a
     * partial pair is never returned.
     */
    private static KeyPair readKeyPair(File dir) throws IOException, ClassNotFoundException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Reading key pair from " + dir);
        
        /*
         * We maintain two separate key files, one for the public key and one for the private key.
         */
        
        File publicKeyFile = new File(dir, "public");
        File privateKeyFile = new File(dir, "private");
        
        PublicKey publickey;
        PrivateKey privatekey;
    
        publickey = (PublicKey) readKey(publicKeyFile);
        privatekey = (PrivateKey) readKey(privateKeyFile);
        
        return new KeyPair(publickey, privatekey);
    }

    
    private static void storeKeyPair(KeyPair kp, File dir) throws IOException
    {
        File publicKeyFile = new File(dir, "public");
        File privateKeyFile = new File(dir, "private");
        
        // mkdirs also creates missing parent directories. A directory that already exists is
        // reused as is.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create security directory " + dir);
        }
        
        // The public key is written before the private key, and each key goes into its own file.
        writeKey(kp.getPublic(), publicKeyFile);

        writeKey(kp.getPrivate(), privateKeyFile);
        
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Wrote key pair to security dir " + dir);
    }
    
    
    /**
     * @return the key that has been stored in the specified file.
     * @throws IOException if there was an error reading the key from file
     */
    private static Key readKey(File fileName) throws IOException, ClassNotFoundException
    {
        Key key;
        // try-with-resources closes both streams even when opening the object stream or readObject
        // throws.
        try (FileInputStream input = new FileInputStream(fileName);
             ObjectInputStream oinput = new ObjectInputStream(input)) {
            key = (Key) oinput.readObject();
        }
        
        return key;
    }

    
    /**
     * Creating the FileOutputStream replaces any earlier contents of the file, and the streams are
     * closed even if writeObject fails.
     */
    private static void writeKey(Key key, File fileName) throws IOException 
    {
        try (FileOutputStream output = new FileOutputStream(fileName);
             ObjectOutputStream ooutput = new ObjectOutputStream(output)) {
            ooutput.writeObject(key);
        }
    }
}
