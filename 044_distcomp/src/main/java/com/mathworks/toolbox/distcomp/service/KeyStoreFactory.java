package com.mathworks.toolbox.distcomp.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.logging.Level;

/**
 * A factory with which clients can create <tt>KeyStore</tt>s.
 */
public final class KeyStoreFactory
{
    /**
     * Both factory methods produce keystores of this type only.
     */
    private static final String KEYSTORE_TYPE = "JKS";
    
    /**
     * Creates an empty JKS <tt>KeyStore</tt>.
     * @return the empty <tt>KeyStore</tt>
     * @throws GeneralSecurityException if the JKS implementation cannot be found.
     */
    public KeyStore createKeyStore() throws GeneralSecurityException
    {
        KeyStore result = KeyStore.getInstance(KEYSTORE_TYPE); 
        // Should never be any exceptions when loading a null key store as
        // IOException should only be due to password being incorrect.
        try {
            // A KeyStore must be loaded before use; loading with null initialises it empty.
            result.load(null);
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Loading KeyStore from null threw IOException", ex);
            // The keystore is still returned after the failure is logged.
            assert false : "Loading null keystore threw IOException";
        }
            
        return result;		
    }
    
    /**
     * Creates a JKS <tt>KeyStore</tt> using contents of the file at
     * <tt>keystorePath</tt>.  The password used to decrypt the key store
     * contents is <tt>password</tt>.  The caller is responsible for zeroing
     * the contents of <tt>password</tt> when it is done with it
     * @return the loaded <tt>KeyStore</tt>
     * @param keystorePath Path to a JKS keystore.
     * @param password The password used to decrypt the key store.
     * @throws FileNotFoundException if <tt>keystorePath</tt> can't be read.
     * @throws GeneralSecurityException if the JKS implementation cannot be found.
     * @throws IOException if <tt>password</tt> can't be used to decrypt the key store.
     */
    public KeyStore createKeyStore(String keystorePath, char[] password) 
            throws GeneralSecurityException, IOException
    {
        KeyStore result = KeyStore.getInstance(KEYSTORE_TYPE);
        
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(keystorePath);
            // The password is neither copied nor cleared here.
            result.load(fin, password);		
        } finally {			
            // fin is null if opening the file failed. A close failure is ignored so that it cannot
            // replace an exception from load.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    // ignore
                }
            }			  
        }
        
        return result;		
    }
}
