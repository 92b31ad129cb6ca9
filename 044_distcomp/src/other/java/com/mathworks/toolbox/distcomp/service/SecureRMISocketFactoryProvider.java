package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.FatalKeystoreException;
import com.mathworks.toolbox.distcomp.util.KeystoreLoadException;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

/******************************************************************************
 * <p>
 * A {@link RMISocketFactoryProvider} used to provide
 * customized {@link RMIClientSocketFactory RMIClientSocketFactories} and 
 * {@link RMIServerSocketFactory RMIServerSocketFactories} for secure RMI.
 * Unlike the 
 * {@link BasicRMISocketFactoryProvider} , this class is not stateless, as it 
 * depends on whether clients are trusted.
 * This field is used to decide whether we use a 
 * {@link TrustedSecureRMIClientSocketFactory} or an 
 * {@link UntrustedSecureRMIClientSocketFactory}.
 * </p> 
 * 
 * @see DistcompJrmpExporter
 * @see BasicRMISocketFactoryProvider
 ******************************************************************************/
public final class SecureRMISocketFactoryProvider implements
    RMISocketFactoryProvider {

    /**
     * Holds a boolean whether the clients are trusted.
     */
    private boolean fClientTrusted;
    
    /**
     * Creates an instance with the given trust setting.
     * @param clientTrusted whether clients are trusted
     */
    public SecureRMISocketFactoryProvider(final boolean clientTrusted) {
       this.fClientTrusted = clientTrusted;
    }
    
    /**
     * Sets whether clients are trusted.
     */
    public void setClientTrusted(boolean clientTrusted) {
        // Changing the flag changes equals and hashCode, so an instance should not be changed
        // while it is a key in a hash-based collection.
        fClientTrusted = clientTrusted;
    }

    /**
     * Returns the appropriate RMIClientSocketFactory to use in this secure 
     * RMI environment. Chooses between Trusted and Untrusted versions. 
     */
    public RMIClientSocketFactory getClientSocketFactory() {
        try {
            // If the clients are trusted, then we create a factory
            // based on the shared secret certificate
            if (fClientTrusted) {
                PackageInfo.LOGGER
                .finest("Using TrustedSecureRMIClientSocketFactory");
                // The keystore is loaded on first use. A missing SHARED_SECRET entry raises
                // KeyStoreException, which is handled as a GeneralSecurityException below.
                final Certificate cert = SharedSecret.getInstance()
                .getSharedSecretCertificate();
                return new TrustedSecureRMIClientSocketFactory(cert);
            } 
            // If the clients are not trusted, then we create a factory
            // based on the client certificate store
            else {
                PackageInfo.LOGGER
                .finest("Using UntrustedSecureRMIClientSocketFactory");
                return new UntrustedSecureRMIClientSocketFactory();
            }
        } catch (KeystoreLoadException ex) {
            // Checked keystore and security failures are turned into unchecked exceptions because
            // this method declares no checked exceptions.
            throw new FatalKeystoreException(ex);
        } catch (GeneralSecurityException ex) {
            throw new FatalSecurityException(ex);
        }
    }

    /**
     * Returns a SharedSecretRMIServerSocketFactory regardless of whether the 
     * clients are trusted or not.
     */
    public RMIServerSocketFactory getServerSocketFactory() {
        try {
            // The same server factory is used whatever fClientTrusted is. Its load failures are
            // converted exactly as on the client side.
            return new SharedSecretRMIServerSocketFactory();
        } catch (KeystoreLoadException ex) {
            throw new FatalKeystoreException(ex);
        } catch (GeneralSecurityException ex) {
            throw new FatalSecurityException(ex);
        }
    }

    /**
     * Returns true since this class presents client and server socket
     * factories for secure RMI.
     */
    public boolean isSecure() {
        // returns true for this class gets a secure socket factory
        return true;
    }
    
    /**
     * Defines an overriding equals method that depends on the fClientTrusted
     * flag.
     * @param obj the object to compare with
     * @return true if <code>this</code> and obj are of same class and have same
     *  fClientTrusted value.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        SecureRMISocketFactoryProvider other = (SecureRMISocketFactoryProvider) obj;
        // Two providers are equal exactly when their trust flags match; for example, two built
        // with true are equal.
        return fClientTrusted == other.fClientTrusted;
    }

    /**
     * Defines an overriding hashCode method that depends on the fClientTrusted
     * flag.
     * @return the hashCode of the value Boolean.valueOf(fClientTrusted)
     */
    @Override
    public int hashCode() {
        return Boolean.valueOf(fClientTrusted).hashCode();
    }
};
