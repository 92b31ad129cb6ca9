package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.FatalKeystoreException;
import com.mathworks.toolbox.distcomp.util.KeystoreLoadException;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLContextFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/******************************************************************************
 * Loads the shared secret keystore into memory, fetches its password from the  *
 * system properties, and makes them available through                        *
 * createServerSSLContext()                                                    *
 ******************************************************************************/
final class SharedSecret {

    /**
     * The Keystore Entry alias where we will find the shared secret
     */
    private static final String SHARED_SECRET_ALIAS = "SHARED_SECRET";
    
    /**
     * Constant that tells us if the keystorePath had been set to the
     * default value.
     */
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = 
        "KEYSTORE_PATH_NOT_SPECIFIED";
    
    /**
     * The singleton instance of SharedSecret.
     */
    private static SharedSecret sINSTANCE;
    
    /**
     * The KeyStore holding the shared secret
     */
    private KeyStore fKeyStore;

    /**
     * Gets singleton SharedSecret instance
     * <p>
     * The properties are loaded from the system properties 
     * through calls to {@link #getKeystorePathFromProperties()}
     * and {@link #getPasswordFromProperties()}.
     * </p>
     * @return the singleton instance
     * @throws KeystoreLoadException
     *             if the specified shared secret keystore file cannot be found.
     */
    public static SharedSecret getInstance() throws KeystoreLoadException,
            GeneralSecurityException {
        // The keystore is loaded once, on the first call, and then reused. A failed load throws
        // before assignment, so sINSTANCE stays null and the next call tries again.
        if (sINSTANCE == null) {
            sINSTANCE = new SharedSecret();
        }
        return sINSTANCE;
    }

    /**
     * private Constructor
     * <p>
     * The properties are loaded from the system properties 
     * through calls to {@link #getKeystorePathFromProperties()}
     * and {@link #getPasswordFromProperties()}.
     * </p>
     * @throws KeystoreLoadException
     *             if the specified shared secret keystore file cannot be found.
     */
    private SharedSecret() throws KeystoreLoadException,
            GeneralSecurityException {
        // The KeyStore holding the shared secret.
        fKeyStore = loadSharedSecret();
    }

    /**
     * Creates a new server-mode SSLContext from this SharedSecretStore
     * 
     * @return A new SSLContext created from this SharedSecretStore
     * @throws GeneralSecurityException
     *             if creation of the appropriate environment fails
     */
    public SSLContext createServerSSLContext() throws GeneralSecurityException {
        // The password is read from system properties again on every call, not cached. A property
        // cleared after loading makes this throw FatalKeystoreException.
        return new SSLContextFactory().createServerSSLContext(getKeyStore(),
                                                               getKeyPassword());
    }

    /**
     * Gets the current shared secret keystore, whether it has been loaded from
     * disk or modified in-memory
     * 
     * @return the current shared secret keystore
     */
    private KeyStore getKeyStore() {
        return fKeyStore;
    }
    
    /**
     * Gets the password required to read this keystore from the system
     * properties.
     * 
     * @return the password required to read the keystore
     * @throws FatalKeystoreException if the password is not specified
     */
    private char[] getKeyPassword() {
        return getPasswordFromProperties();
    }
    
    /**
     * Gets the Certificate holding the shared secret 
     * 
     * @return The shared secret Certificate
     * @throws KeyStoreException if the keystore does not hold the shared secret
     */
    public Certificate getSharedSecretCertificate() throws KeyStoreException {
        // The alias is checked first so that a missing entry gives a descriptive KeyStoreException
        // instead of a null certificate.
        if (fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
            return fKeyStore.getCertificate(SHARED_SECRET_ALIAS);
        } else {
            throw new KeyStoreException(
                    "Shared Secret keystore does not contain a certificate" + 
                            " under the alias: " + SHARED_SECRET_ALIAS);
        }
    }
    

    /**
     * Loads the SharedSecret keystore file into memory.
     * 
     * @return A newly-initialized KeyStore
     */
     private static KeyStore loadSharedSecret() throws GeneralSecurityException, 
             KeystoreLoadException {
         // The path is resolved before the password, so a missing path is reported first even when
         // the password is also unset.
         String keyStorePath = getKeystorePathFromProperties();
         char[] password = getPasswordFromProperties();

         PackageInfo.LOGGER.info("Loading shared secret from " + keyStorePath);

        try {
            // An IOException from reading the file becomes a KeystoreLoadException. Security
            // errors pass through as GeneralSecurityException.
            return new KeyStoreFactory().createKeyStore(keyStorePath, password);
        } catch (IOException e) {
            throw new KeystoreLoadException(e);
        }
    }
    
    /**
     * Gets the file path of the shared secret keystore from the system
     * property com.mathworks.toolbox.distcomp.rmi.keystorePath, falling back
     * to com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath.
     * 
     * @return the keystore file path
     * @throws FatalKeystoreException
     *             if neither property is set
     */
    private static String getKeystorePathFromProperties() {
        // First check if keystorePath has been set.
        String keystorePath = System.getProperty("com.mathworks.toolbox.distcomp.rmi.keystorePath", 
                                                 KEYSTORE_PATH_NOT_SPECIFIED);
        // The sentinel default only detects an unset keystorePath. An explicitly empty
        // keystorePath is not the sentinel and is returned as the empty string.
        if (KEYSTORE_PATH_NOT_SPECIFIED.equals(keystorePath)) {
            // Keystore path wasn't set so lookup using default path
            keystorePath = System.getProperty("com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath");
            
            // The fallback path must be present and non-empty.
            if (keystorePath == null || keystorePath.length() == 0) {
                throw new FatalKeystoreException("Both keystore file path properties " 
                        + "com.mathworks.toolbox.distcomp.rmi.keystorePath" + " and " 
                        + "com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath" + " are not set.");
            }
        }
        
        return keystorePath;
    }

    /**
     * Gets the password that protects the keystore file. The password is stored
     * in the system property
     * com.mathworks.toolbox.distcomp.rmi.keystorePassword.
     * 
     * @return the keystore password.
     *  @throws FatalKeystoreException
     *             if the property is not set
     */
    private static char[] getPasswordFromProperties() {
        String keystorePasswd = System.getProperty("com.mathworks.toolbox.distcomp.rmi.keystorePassword");
        
        // An empty password is treated the same as an unset one.
        if (keystorePasswd == null || keystorePasswd.length() == 0) {
            throw new FatalKeystoreException("Keystore password property "
                    + "com.mathworks.toolbox.distcomp.rmi.keystorePassword" + " not set.");
        }
        return keystorePasswd.toCharArray();
    }
}
