package com.mathworks.toolbox.distcomp.util.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Creates server and client {@link SSLContext} instances based on
 * algorithms from Sun.
 */
public final class SSLContextFactory {

    /**
     * Used for both KeyManagerFactory and TrustManagerFactory. A provider without it makes every
     * create method fail with FatalSecurityException.
     */
    private static final String TRUST_MANAGER_ALGORITHM = "SunX509";

    private static final String PROTOCOL = "TLS";

    /**
     * Creates a server-side {@link SSLContext} from the given {@link KeyStore}.
     * @param keyStore Key store
     * @param keyStorePassword Key store Password
     * @return {@link SSLContext} instance for server side use
     */
    public SSLContext createServerSSLContext(KeyStore keyStore, char[] keyStorePassword) {
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
            // The password unlocks the private keys in the store; a wrong one fails here as a
            // GeneralSecurityException.
            keyManagerFactory.init(keyStore, keyStorePassword);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            // Null trust managers and random make SSLContext.init fall back to the installed
            // defaults.
            TrustManager[] trustManagers = null;
            SecureRandom secureRandom = null;
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
            sslContext.init(keyManagers, trustManagers, secureRandom);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException("Failed to create server SSL context", e);
        }
    }

    /**
     * Creates a client-side {@link SSLContext} from the given {@link KeyStore}.
     * @param keyStore Trust store
     * @return {@link SSLContext} instance for client side use
     */
    public SSLContext createClientSSLContext(KeyStore keyStore) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TRUST_MANAGER_ALGORITHM);
            trustManagerFactory.init(keyStore);
            // No key managers, so this client presents no certificate of its own. Trust comes only
            // from the given store.
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();            
            SecureRandom secureRandom = null;
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
            sslContext.init(keyManagers, trustManagers, secureRandom);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException("Failed to create client SSL context", e);
        }
    }

    /**
     * Creates a client-side {@link SSLContext} around the given certificate.
     * @param clientCertificate Client certificate
     * @return {@link SSLContext} instance for client side use
     */
    public SSLContext createClientSSLContext(Certificate clientCertificate) {
        // A fresh store holding the single entry "Certificate", so the resulting client trusts
        // only that certificate.
        KeyStore trustStore = new KeyStoreFactory().createKeyStore();
        try {
            trustStore.setCertificateEntry("Certificate", clientCertificate);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException("Failed to set certificate entry in trust store", e);
        }
        // Failures building the context surface as FatalSecurityException from the overload.
        return createClientSSLContext(trustStore);
    }
}
