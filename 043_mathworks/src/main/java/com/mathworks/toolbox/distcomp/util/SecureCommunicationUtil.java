package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds TLS contexts and loads the JKS keystore named by system properties.
 */
public final class SecureCommunicationUtil
{
    /**
     * The sentinel separates an unset RMI_KEYSTORE_PATH from a set one. An empty but set value is
     * returned as is.
     */
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = "KEYSTORE_PATH_NOT_SPECIFIED";
    private static final String sAlias = "mykey";
    
    /**
     * Cached after the first successful load. A failed load leaves it null, so the next call tries
     * again.
     */
    private static KeyStore fKeyStore = null;

    /**
     * Method for clients to create an SSLContext that has the server's certificate in
     * its trusted keystore.
     * @param cert
     * @return a new SSLContext with the given certificate in its trusted keystore.
     * @throws GeneralSecurityException
     */
    public static SSLContext createClientSSLContext(Certificate cert) throws GeneralSecurityException
    {
        KeyStore trustedKeyStore = KeyStore.getInstance("JKS");
        
        try
        {
            // Loading from a null stream initializes an empty keystore.
            trustedKeyStore.load(null, null);
        }
        catch (IOException e)
        {
            //This is an irrecoverable exception so we rethrow as a runtime exception.
            throw new FatalKeystoreException(e);
        } 
        
        // Under this fixed alias, the store holds only the given certificate, so the context
        // trusts just that certificate.
        trustedKeyStore.setCertificateEntry(sAlias, cert);

        //here we create a default TMF with the trusted keystore we have just created
        TrustManagerFactory myDefaultTrustManagers = TrustManagerFactory.getInstance("SunX509");
        myDefaultTrustManagers.init(trustedKeyStore);
        
        //then create a TM[] that only has the above trustManagers
        TrustManager[] tms = myDefaultTrustManagers.getTrustManagers();
        
        //and build the SSLContext, using this particular TrustManagerArray
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean this client presents no certificate of its own. Null randomness
        // selects the default source.
        sslContext.init(null, tms, null);
        
        return sslContext;
    }

    /**
     * Method for getting the server's keystore from its default location and format.
     * @return the server's keystore
     * @throws GeneralSecurityException 
     * @throws KeystoreLoadException 
     */
    public static KeyStore loadKeyStore() throws GeneralSecurityException, KeystoreLoadException
    {
        if(fKeyStore == null)
        {
            // Path and password are read only on the first successful load; later property changes
            // are ignored.
            fKeyStore = loadKeyStoreFromFile(getKeystorePathFromProperties(), getPasswordFromProperties());
        }
        return fKeyStore;
    }
    
    /**
     * @param keystoreFilePath
     * @param password
     * @return the keystore specified by keystoreFilePath, which is in the correct default format
     *         (keystore file and format specified when a server starts up).
     * @throws GeneralSecurityException 
     * @throws KeystoreLoadException 
     */
    public static KeyStore loadKeyStoreFromFile(String keystoreFilePath, char[] password) throws GeneralSecurityException, KeystoreLoadException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Loading keystore from file "+keystoreFilePath);
        
        //first, instantiate a keystore object to read in the keystore file data
        KeyStore toReturn = KeyStore.getInstance("JKS"); 
        
        FileInputStream fo = null;
        
        try
        {
            //create an input stream to read the keystore, and load data from the keystore.
            fo = new FileInputStream(keystoreFilePath);
            toReturn.load(fo, password);
            return toReturn;
        }
        catch (IOException e)
        {
            //this could arise due to an incorrect password or because the keystore file does not exist
            throw new KeystoreLoadException(e);
        }
        finally
        {
            if (fo != null)
            {
                try
                {
                    fo.close();
                }
                catch (IOException e)
                {
                    //if the FileInputStream won't close, there isn't much we can do about it!
                }
            }
        }
    }

    /**
     * @return The keystore path that has been chosen - the value stored in the property
     * RMI_KEYSTORE_PATH is returned if it is set, the default is returned otherwise
     */
    public static String getKeystorePathFromProperties()
    {
        //see which value has been used for the keystore file path - return the default if no path was specified
        String path = System.getProperty(SystemPropertyNames.RMI_KEYSTORE_PATH, 
                KEYSTORE_PATH_NOT_SPECIFIED);
        if(KEYSTORE_PATH_NOT_SPECIFIED.equals(path))
        {
            path = System.getProperty(SystemPropertyNames.RMI_DEFAULT_KEYSTORE_PATH);
            // The default-path property is consulted only when RMI_KEYSTORE_PATH is unset; an
            // empty default counts as unset.
            if(path == null || path.length() == 0)
            {
                //if we don't have even a default to go by then the product is not configured correctly, so throw a
                //runtime exception.
                throw new FatalKeystoreException("Both keystore file path properties " +
                		SystemPropertyNames.RMI_KEYSTORE_PATH + " and " +
                		SystemPropertyNames.RMI_DEFAULT_KEYSTORE_PATH + " are not set.");
            }
        }

        return path;
    }

    /**
     * @return The keystore password as specified by the correct property.
     * This should always be set so we throw an exception if it is not.
     */
    public static char[] getPasswordFromProperties()
    {
        final String password = System.getProperty(SystemPropertyNames.RMI_KEYSTORE_PASSWORD);

        // An empty password is treated as unset and raises the unchecked FatalKeystoreException.
        if(password == null || password.length() == 0)
        {
            throw new FatalKeystoreException("Keystore password property " + 
                SystemPropertyNames.RMI_KEYSTORE_PASSWORD + " not set.");
        }
        // Returns a new char array on every call.
        return password.toCharArray();
    }
}
