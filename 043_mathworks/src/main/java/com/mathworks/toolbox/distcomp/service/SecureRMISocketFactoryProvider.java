package com.mathworks.toolbox.distcomp.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class provides secure sockets for RMI with optional client
 * authentication with SSL.  The client trusts the certificate taken from
 * the configured keystore. (i.e. no PKI)
 */
public final class SecureRMISocketFactoryProvider implements RMISocketFactoryProvider {

    /**
     * Affects only client socket factories created after the call; factories already handed out
     * keep the flag they were built with, and the server factory ignores it.
     */
    public void setClientAuthentication(boolean b) {
        fClientAuthentication = b;
    }

    /**
     * Defaults to false, so a certificate is read from the keystore when each client factory is
     * constructed.
     */
    private boolean fClientAuthentication = false;

    /**
     * Creating the client socket factory.
     *
     * @throws GeneralSecurityException if the keystore couldn't be loaded.
     */
    public RMIClientSocketFactory getClientSocketFactory() throws GeneralSecurityException {

        // The current flag is copied into the factory, so later calls to setClientAuthentication
        // do not change this instance.
        return new SecureRMIClientSocketFactory(fClientAuthentication);
    }

    /**
     * Creating the server socket factory.
     */
    public RMIServerSocketFactory getServerSocketFactory() {

        // Takes no settings from this provider; keystore path and password are read from system
        // properties each time a server socket is created.
        return new SecureRMIServerSocketFactory();
    }

//-----------------------------------------------------------------------------
// Encapsulates client SSL creation logic
//
// The SSLContext is transient and created lazily, once per factory instance.
//-----------------------------------------------------------------------------

    private static class SecureRMIClientSocketFactory extends AbstractHostnameRMIClientSocketFactory {

        /**
         * Only names the single entry in the in-memory trust store built below; it need not match
         * any alias in the keystore file.
         */
        private static final String sAlias = "mykey";

        /**
         * Null when client authentication was requested. The certificate is then read from the
         * keystore on whichever side first builds the SSL context.
         */
        private Certificate iCertificate;

        // Only create this once.
        private transient SSLContext iContext;

        /**
         * Reads the keystore immediately unless client authentication is on, so a missing path or
         * password fails here rather than at first connect.
         */
        private SecureRMIClientSocketFactory(boolean fClientAuthentication) throws GeneralSecurityException {

            // With client authentication no certificate is captured here, so the trust anchor must
            // come from the keystore where the context is built.
            iCertificate = fClientAuthentication ? null : getCertificate();
        }

        /**
         * Context creation is checked before every connect but done only once per factory
         * instance.
         */
        public Socket createSocket(String host, int port) throws IOException {

            SSLContext context;
            try {
                context = getClientSSLContext();
            }
            catch (GeneralSecurityException e) {
                // createSocket may only throw IOException, so security failures are wrapped to
                // cross that signature.
                throw new IOSecurityException(e);
            }
            return super.createSocket(new SecureSocketFactory(context),
                                      host, port);
        }

        /**
         * Loads the whole keystore on every call; callers cache the result in iCertificate or
         * iContext.
         */
        private static Certificate getCertificate() throws GeneralSecurityException {

            final KeyStore keyStore = loadKeyStore();
            // Uses the certificate under the first alias the keystore enumerates. With several
            // entries, which one is trusted depends on that order.
            final Certificate cert =
                keyStore.getCertificate(keyStore.aliases().nextElement());

            return cert;
        }

        /**
         * If we're always trusting server certs on the client, use the certificate
         * stored at construction, otherwise the one from the keystore, in the
         * TrustManager-Array.  Synchronized so only one SSLContext is created.
         *
         * @return the client SSL context
         *
         * @throws GeneralSecurityException if the context couldn't be created.
         */
        private synchronized SSLContext getClientSSLContext() throws GeneralSecurityException {

            // iContext is transient, so a deserialized copy starts with null and builds its own
            // context here the first time it connects.
            if(iContext == null) {
                // The stored certificate is used only when both the trust-server setting is on and
                // a certificate was captured at construction. In every other case the local
                // keystore is read.
                final Certificate certificate =
                    DistcompExporter.isAlwaysTrustingServer() && iCertificate != null ?
                        iCertificate : getCertificate();

                iContext = createClientSSLContext(certificate);
            }

            return iContext;
        }

        private static SSLContext createClientSSLContext(Certificate certificate) throws GeneralSecurityException {

            // Create a KeyStore containing our trusted certificate
            KeyStore trustedCertStore = KeyStore.getInstance("JKS");
            
            try {
                // A JKS store must be loaded before entries can be added. Loading from null gives
                // an empty store instead of reading a file.
                trustedCertStore.load(null);
            }
            catch (IOException e) {
                throw new GeneralSecurityException(e);
            }

            // The resulting trust store holds exactly this one certificate, so only a server
            // presenting it, or one it signed, is accepted.
            trustedCertStore.setCertificateEntry(sAlias, certificate);

            final TrustManagerFactory tmf =
                TrustManagerFactory.getInstance("SunX509");
            tmf.init(trustedCertStore);

            final TrustManager[] trustManagers = tmf.getTrustManagers();

            // Create socket factory
            final SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so this context presents no client certificate. A null
            // SecureRandom selects the platform default.
            context.init(null, trustManagers, null);

            return context;
        }
    }

//-----------------------------------------------------------------------------
// Encapsulates server SSL creation logic
//-----------------------------------------------------------------------------

    private static class SecureRMIServerSocketFactory extends AbstractRMIServerSocketFactory {

        public ServerSocket createServerSocket(int port) throws IOException {

            SSLContext context;
            try {
                context = getServerSSLContext();
            }
            catch (GeneralSecurityException e) {
                // Same wrapping as on the client side, keeping the security exception as the
                // cause.
                throw (IOException) new IOException().initCause(e);
            }
            // A fresh SSLContext, with the keystore reloaded, is built for every server socket.
            // Nothing is cached here.
            return new SecureServerSocketFactory(context).createServerSocket(port);
        }

        private SSLContext getServerSSLContext() throws GeneralSecurityException {

            // Load the server key-store
            final KeyStore ks = loadKeyStore();

            // Create socket factory
            final KeyManagerFactory kMgrFactory =
                    javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            // The same password property unlocks both the keystore file and the private key
            // entries.
            kMgrFactory.init(ks, getPasswordFromProperties());
            final KeyManager[] kMgrs = kMgrFactory.getKeyManagers();
            final SSLContext context = SSLContext.getInstance("TLS");
            // Null trust managers fall back to the JVM's default trust store. The server's own
            // keystore is used only for its key.
            context.init(kMgrs, null, null);
            return context;
        }
    }

//-----------------------------------------------------------------------------
// Socket factories backed by an SSLContext
//-----------------------------------------------------------------------------

    private static class SecureSocketFactory implements RMIClientSocketFactory {

        SSLSocketFactory iSSLSocketFactory;

        private SecureSocketFactory(SSLContext context) {
            iSSLSocketFactory = context.getSocketFactory();
        }

        public Socket createSocket(String host, int port) throws IOException {

            return iSSLSocketFactory.createSocket(host, port);
        }
    }

    private static class SecureServerSocketFactory implements RMIServerSocketFactory {

        SSLServerSocketFactory iSSLServerSocketFactory;

        private SecureServerSocketFactory(SSLContext context) {
            iSSLServerSocketFactory = context.getServerSocketFactory();
        }

        public ServerSocket createServerSocket(int port) throws IOException {

            return iSSLServerSocketFactory.createServerSocket(port);
        }
    }

    /**
     * Loads up the server key-store
     *
     * @return the loaded key-store
     *
     * @throws GeneralSecurityException
     *             if the keystore couldn't be loaded.
     */
    private static KeyStore loadKeyStore() throws GeneralSecurityException {
        // Both properties are read on every call, so changes to them affect the next load.
        return loadKeyStoreFromFile(getKeystorePathFromProperties(),
                                    getPasswordFromProperties());    
    }

    /**
     * Creates a KeyStore object of type JKS, loads it from a file, and returns it.
     *
     * @param path the keystore file path
     * @param password char array that can be blanked after this call.
     *
     * @return the JKS KeyStore object
     *
     * @throws GeneralSecurityException if the file couldn't be read or loaded.
     */
    private static KeyStore loadKeyStoreFromFile(String path,
                                                 char[] password) throws GeneralSecurityException {

        final KeyStore keyStore = KeyStore.getInstance("JKS");
        FileInputStream in = null;
        
        try {
            in = new FileInputStream(path);
            keyStore.load(in, password);
        }
        catch (IOException e) {
            // I/O errors, such as a missing file or a wrong password, surface as
            // GeneralSecurityException so callers handle a single type.
            throw new GeneralSecurityException(e);
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                }
                catch(IOException e) {
                    // No point notifying user that Input stream couldn't be closed.
                }
            }
        }

        return keyStore;
    }

    /**
     * Sentinel default. It lets an unset primary property be told apart, so only then is the
     * default path property consulted.
     */
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = "KEYSTORE_PATH_NOT_SPECIFIED";

    /**
     * Get the keystore path location from properties.
     *
     * @throws GeneralSecurityException
     *             if the property is not found
     *
     * @return the relative/absolute path to keystore location on disk
     */
    private static String getKeystorePathFromProperties()
        throws GeneralSecurityException {

        String path = System.getProperty("com.mathworks.toolbox.distcomp.rmi.keystorePath", KEYSTORE_PATH_NOT_SPECIFIED);

        // An empty primary property is not equal to the sentinel, so it is returned unchanged and
        // no fallback takes place.
        if(KEYSTORE_PATH_NOT_SPECIFIED.equals(path)) {
            path = System.getProperty("com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath");
            // The fallback property must be present and non-empty, or loading stops with an
            // exception naming both properties.
            if(path == null || path.length() == 0) {
                throw new GeneralSecurityException("Both keystore file path properties com.mathworks.toolbox.distcomp.rmi.keystorePath and com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath are not set.");
            }
        }

        return path;
    }

    private static char[] getPasswordFromProperties()
        throws GeneralSecurityException {

        final String password =
            System.getProperty("com.mathworks.toolbox.distcomp.rmi.keystorePassword");

        // A missing or empty password is rejected before any keystore is opened.
        if(password == null || password.length() == 0) {
            throw new GeneralSecurityException("Keystore password property com.mathworks.toolbox.distcomp.rmi.keystorePassword not set.");
        }

        return password.toCharArray();
    }
}
