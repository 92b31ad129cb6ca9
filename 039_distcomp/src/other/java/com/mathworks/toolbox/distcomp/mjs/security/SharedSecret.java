package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.mjs.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * Encapsulates a shared secret.
 * 
 */
public final class SharedSecret {

    // The alias of the key in the keystore.
    private static final String SHARED_SECRET_ALIAS = "SHARED_SECRET";
    
    // The property for the keystore path when no file is specified.
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = "KEYSTORE_PATH_NOT_SPECIFIED";

    // A shared instance of the secret.
    private static SharedSecret sINSTANCE;
    
    // The private key and its associated certificate.
    private final KeyStore fKeyStore;
    
    /**
     * Returns a shared instance.
     * @return The shared instance.
     */
    public static SharedSecret getInstance() {
        // If loading throws, sINSTANCE stays null and the next call tries to load again from the
        // current properties.
        if (sINSTANCE == null) {
            sINSTANCE = new SharedSecret();
        } 
        return sINSTANCE;
    }
    
    
    /**
     * Creates the share secret instance. This is a private singleton.
     */
    private SharedSecret() {
        // Load shared secret from a keystore.
        fKeyStore = loadSharedSecret();
    }
    
    
    /**
     * Creates an <tt>SSLContext</tt> which uses the server private key for
     * the supplied key store.
     * @return The <tt>SSLContext</tt>.
     */
    public SSLContext createServerSSLContext() {
        // The key password is read from the system property again on every call, so the property
        // must still be set here, not only at load time.
        return new SSLContextFactory().createServerSSLContext(getKeyStore(), 
                                                              getKeyPassword());
    }
    
    
    /**
     * Gets the key store containing the secret key and associated certificate.
     * @return The key store.
     */
    private KeyStore getKeyStore() {
        return fKeyStore;
    }
    
    
    /**
     * Gets the password for the key store entry containing the secret key.
     * @return The password for the key store entry containing the secret key.
     */
    private char[] getKeyPassword() {
        // Load password from system property.
        return getPasswordFromProperties();
    }
    
    
    /**
     * Gets the certificate associated with the private key.
     * @return The certificate associated with the private key.
     */
    public Certificate getSharedSecretCertificate() {
        // Check if shared secret certificate exists in key store.
        try {
            // Checked first so a missing alias gives a message naming it, instead of the null that
            // getCertificate returns for an unknown alias.
            if (!fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
                throw new SharedSecretException("Shared Secret keystore does not "
                                              + "contain a certificate under the "
                                              + "alias: "
                                              + SHARED_SECRET_ALIAS);
            }
            
            return fKeyStore.getCertificate(SHARED_SECRET_ALIAS);
            
        } catch (KeyStoreException kse) {
            // KeyStoreException is rethrown as the unchecked SharedSecretException.
            throw new SharedSecretException(kse); 
        }
    }
    
    
    /**
     * Loads the shared secret.
     * @return The shared secret.
     */
    private static KeyStore loadSharedSecret() {
        // Figure out what keystore to load with.
        String sKeystorePath = getKeystorePathFromProperties();
        // The same property value opens the keystore and, through getKeyPassword, unlocks the key
        // entry. Both passwords must therefore be identical.
        char[] sPasswordCharacters = getPasswordFromProperties();
        
        // Load the keystore.
        PackageInfo.LOGGER.info("Loading shared secret from " + sKeystorePath);
        try {
            // Only IOException is translated here, into a message pointing at the shared secret
            // file setup.
            return new KeyStoreFactory().createKeyStore(sKeystorePath,
                                                        sPasswordCharacters);
        }
        catch (IOException exception) {
            throw new SharedSecretException(
              "The shared secret file could not be read successfully.  Make sure that\n" +
              "a shared secret file has been created and copied to the location set in\n" +
              "the mdce_def file.", exception);
        }
    }

    
    /**
     * Gets the path to the keystore, according to system properties.
     * @return The path to the keystore file.
     */
    private static String getKeystorePathFromProperties() {
        // The sentinel default tells "property absent" apart from any real path. A property set to
        // the sentinel string itself counts as absent. An empty keystorePath does not fall back
        // and is returned as is.
        String sKeystorePath = System.getProperty(
                                 "com.mathworks.toolbox.distcomp.mjs.security.keystorePath",
                                 KEYSTORE_PATH_NOT_SPECIFIED);
        
        // If the preference is not set we use the default.    
        if (KEYSTORE_PATH_NOT_SPECIFIED.equals(sKeystorePath)) {
            sKeystorePath = System.getProperty(
                              "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath");
            
            // Require that you must set at least one of these two values.
            if (sKeystorePath == null || sKeystorePath.length() == 0) {
                // Reached only when keystorePath is absent and defaultKeystorePath is absent or
                // empty.
                throw new SharedSecretException("Both keystore file path properties "
                                              + "com.mathworks.toolbox.distcomp.mjs.security.keystorePath"
                                              + " and "
                                              + "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath"
                                              + " are not set.");
            }
        }
        
        return sKeystorePath;
    }

    /**
     * Gets the keystore password from system properties
     */
    private static char[] getPasswordFromProperties() {
        String sPassword = System.getProperty(
                             "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword");
        // An empty password is rejected the same way as a missing one.
        if (sPassword == null || sPassword.length() == 0) {
            throw new SharedSecretException("Keystore password property "
                                          + "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword"
                                          + " not set.");
        }
        // Each call returns a new char array.
        return sPassword.toCharArray();
    }
}
