package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleHelper;
import com.mathworks.toolbox.distcomp.mjs.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;
import com.mathworks.toolbox.parallel.keytool.CertificateSigner;
import com.mathworks.toolbox.parallel.keytool.KeyPairGenerator;
import com.mathworks.toolbox.parallel.keytool.KeyPairPrinter;
import com.mathworks.toolbox.parallel.keytool.KeyStoreGenerator;
import com.mathworks.toolbox.parallel.keytool.SignedKeyPair;
import com.mathworks.toolbox.parallel.spf.endpoint.BindEndpoint;
import com.mathworks.toolbox.parallel.spf.endpoint.ConnectEndpoint;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

/**
 * This class is immutable.
 */
public final class SharedSecret {

    /**
     * Alias of the key entry and certificate. Every operation checks that it is present first.
     */
    private static final String SHARED_SECRET_ALIAS = "SHARED_SECRET";
    private static final String KEYSTORE_PATH_NOT_SPECIFIED = "KEYSTORE_PATH_NOT_SPECIFIED";
    /**
     * Used both to load the keystore and to read the private key under SHARED_SECRET_ALIAS.
     */
    private static final String KEYSTORE_PASSWORD = "privatepw";
    /**
     * Common name written into the worker certificates created in createMutualTLSWorkerEndpoint.
     */
    private static final String WORKER_COMMON_NAME = "worker";

    private static SharedSecret sINSTANCE = null;

    private final KeyStore fKeyStore;

    /**
     * Returns the singleton instance.
     *
     * @throws FailedToLoadSharedSecretException if the instance fails to load.
     *
     * @return a SharedSecret instance
     */
    public static SharedSecret getInstance() {
        // A failed load leaves sINSTANCE null, so the next call tries again. Only IOException is
        // wrapped in FailedToLoadSharedSecretException. An expired certificate propagates as
        // InvalidSharedSecretException.
        if (sINSTANCE == null) {
            try {
                sINSTANCE = new SharedSecret();
            } catch (final IOException e) {
                throw new FailedToLoadSharedSecretException(e);
            }
        }

        return sINSTANCE;
    }

    private SharedSecret() throws IOException {
        // The path comes from system properties, and only this constructor checks the certificate
        // dates.
        fKeyStore = doLoadSharedSecret(getKeystorePathFromProperties());
        final Certificate sharedSecretCertificate = getSharedSecretCertificate();
        final boolean isX509Certificate = sharedSecretCertificate instanceof X509Certificate;
        // Checked only with -ea. Without it, a non-X.509 certificate fails in the cast below with
        // ClassCastException.
        assert isX509Certificate;
        // checkValidity compares against the current time. An expired or not-yet-valid certificate
        // means no instance is created.
        try {
            ((X509Certificate) sharedSecretCertificate).checkValidity();
        } catch (final CertificateNotYetValidException | CertificateExpiredException e) {
            throw new InvalidSharedSecretException(e);
        }
    }

    /**
     * Loads any given path and skips the validity-date check that the private constructor
     * performs.
     */
    public SharedSecret(final String aKeystorePath) throws IOException {
        fKeyStore = doLoadSharedSecret(aKeystorePath);
    }


    /**
     * Creates a SSL context based on this shared secret.
     * See {@link SSLContextFactory#createServerSSLContext(KeyStore, char[])}
     *
     * @return a new server SSLContext.
     */
    public SSLContext createServerSSLContext() {
        return new SSLContextFactory().createServerSSLContext(getKeyStore(), getKeyPassword());
    }

    private KeyStore getKeyStore() {
        return fKeyStore;
    }

    private char[] getKeyPassword() {
        // A new array is returned on every call.
        return KEYSTORE_PASSWORD.toCharArray();
    }

    /**
     * Sign the contents with the {@code SHARED_SECRET} private key
     *
     * @param aContents
     *            the contents to be signed
     * @return the generated signature
     * @throws CryptoException
     *             if any crypto error occurs
     */
    public byte[] sign(final byte[] aContents) throws CryptoException {
        try {
            // Checked first, so a missing entry gives this message rather than a null key from
            // getKey.
            if (!fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
                throw new SharedSecretException("Shared Secret keystore does not contain a entry under the alias: " + SHARED_SECRET_ALIAS);
            }
            final PrivateKey pkSecretKey = (PrivateKey) fKeyStore.getKey(SHARED_SECRET_ALIAS, getKeyPassword());
            return CryptoModuleHelper.INSTANCE.sign(aContents, pkSecretKey);
        } catch (final GeneralSecurityException oErr) {
            throw new SharedSecretException(oErr);
        }
    }

    /**
     * Test whether the signature is verified by {@code SHARED_SECRET} public key
     *
     * @param aContents
     *            the contents to be verified
     * @param aSignature
     *            the signature to check
     * @return true if the signature is valid, otherwise false
     * @throws CryptoException
     *             if any crypto error occurs
     */
    public boolean verify(final byte[] aContents, final byte[] aSignature) throws CryptoException {
        try {
            if (!fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
                throw new SharedSecretException("Shared Secret keystore does not contain a entry under the alias: " + SHARED_SECRET_ALIAS);
            }
            // Verification uses the public key of the certificate under the same alias that sign
            // takes the private key from.
            final PublicKey pbSecretKey = getSharedSecretCertificate().getPublicKey();
            return CryptoModuleHelper.INSTANCE.verify(aContents, aSignature, pbSecretKey);
        } catch (final GeneralSecurityException oErr) {
            throw new SharedSecretException(oErr);
        }
    }

    /**
     * Get the {@code SHARED_SECRET} certificate.
     *
     * @return Self-signed certificate.
     */
    public Certificate getSharedSecretCertificate() {
        return keyStoreAliasInvoke(()
                -> fKeyStore.getCertificate(SHARED_SECRET_ALIAS));
    }

    /**
     * Get the {@code SHARED_SECRET} signed server certificate.
     *
     * @return the signed certificate as a string
     */
    public String getServerSigningCertificate() {
        // Reading the key pair also needs the key password, not just the certificate entry.
        return keyStoreAliasInvoke(()
                -> KeyPairPrinter.getCertificateString(KeyStoreGenerator.getKeyPair(fKeyStore, SHARED_SECRET_ALIAS, getKeyPassword()).getSignedCertificate()));
    }

    /**
     * Creates an SSL server endpoint that does not require client authentication. It will use a certificate
     * signed by the shared secret, so clients must trust the shared secret.
     *
     * @param aMinPort Minimum port to bind to (inclusive). The call to endpoint.bind() will attempt
     *                     (but make no guarantees) to bind to a random available port in the range [minPort, maxPort].
     * @param aMaxPort Maximum port to bind to (inclusive). The call to endpoint.bind() will attempt
     *                     (but make no guarantees) to bind to a random available port in the range [minPort, maxPort].
     *
     * @return BindEndpoint implementation for creating SSL service
     */
    public BindEndpoint createTLSServerEndpoint(final int aMinPort, final int aMaxPort) {
        return createTLSServerEndpoint(aMinPort, aMaxPort, false);
    }

    /**
     * Creates an SSL server endpoint that does require client authentication. It will use a certificate
     * signed by the shared secret, so clients must trust the shared secret. The client authentication will use
     * certificates signed by the shared secret, so clients must be using certificates signed with the same
     * shared secret
     *
     * @param aMinPort Minimum port to bind to (inclusive). The call to endpoint.bind() will attempt
     *                     (but make no guarantees) to bind to a random available port in the range [minPort, maxPort].
     * @param aMaxPort Maximum port to bind to (inclusive). The call to endpoint.bind() will attempt
     *                     (but make no guarantees) to bind to a random available port in the range [minPort, maxPort].
     *
     * @return BindEndpoint implementation for creating SSL service
     */
    public BindEndpoint createMutualTLSServerEndpoint(final int aMinPort, final int aMaxPort) {
        return createTLSServerEndpoint(aMinPort, aMaxPort, true);
    }

    /**
     * For mutual TLS, the same certificate is both the server's identity and the trust anchor for
     * clients. Worker certificates made by createMutualTLSWorkerEndpoint are signed with this key
     * pair, so they are accepted.
     */
    private BindEndpoint createTLSServerEndpoint(final int aMinPort, final int aMaxPort, final boolean aMutualTLS) {
        return keyStoreAliasInvoke(() -> {
            final SignedKeyPair signedKeyPair = KeyStoreGenerator.getKeyPair(fKeyStore, SHARED_SECRET_ALIAS, getKeyPassword());
            final String certificate = KeyPairPrinter.getCertificateString(signedKeyPair.getSignedCertificate());
            final String privateKey = KeyPairPrinter.getPrivateKeyString(signedKeyPair.getPrivateKey());
            if (aMutualTLS) {
                return BindEndpoint.createMutualTLSBindEndpoint(aMinPort, aMaxPort, certificate, privateKey, certificate);
            }

            return BindEndpoint.createTLSBindEndpoint(aMinPort, aMaxPort, certificate, privateKey);
        });
    }

    /**
     * Creates a TLS worker endpoint that does not employ client authentication. It will verify the servers
     * certificates by the use of the shared secret.
     *
     * @param aHost Hostname of server to connect to
     * @param aPort Port to connect to
     *
     * @return ConnectEndpoint implementation
     */
    public ConnectEndpoint createTLSWorkerEndpoint(final String aHost, final int aPort) {
        // The shared secret's signed certificate is the only certificate used to verify the
        // server.
        return keyStoreAliasInvoke(()
                -> ConnectEndpoint.createTLSConnectEndpoint(aHost, aPort,
                KeyPairPrinter.getCertificateString(KeyStoreGenerator.getKeyPair(fKeyStore, SHARED_SECRET_ALIAS, getKeyPassword()).getSignedCertificate())));
    }

    /**
     * Creates a mutual TLS worker endpoint that employs mutual client authentication. It will verify the servers certificates
     * by the use of the shared secret, and presents a freshly generated worker certificate signed by the shared secret.
     *
     * @param aHost Hostname of server to connect to
     * @param aPort Port to connect to
     *
     * @return ConnectEndpoint implementation
     */
    public ConnectEndpoint createMutualTLSWorkerEndpoint(final String aHost, final int aPort) {
        return keyStoreAliasInvoke(() -> {
            final SignedKeyPair signedKeyPair = KeyStoreGenerator.getKeyPair(fKeyStore, SHARED_SECRET_ALIAS, getKeyPassword());
            final String certificate = KeyPairPrinter.getCertificateString(signedKeyPair.getSignedCertificate());

            // A new key pair is generated on every call, so each endpoint has its own worker
            // identity and pays the key-generation cost.
            final KeyPair workerKeyPair = KeyPairGenerator.generateKeyPair();
            // The self-signed certificate only carries the worker public key and name. The next
            // line re-signs it with the shared secret key, and only that signed one is presented.
            final X509Certificate selfSignedWorkerCertificate = CertificateSigner.createSelfSignedCertificate(workerKeyPair.getPrivate(), workerKeyPair.getPublic(), WORKER_COMMON_NAME, false);
            final X509Certificate signedWorkerCertificate = CertificateSigner.createSignedCertificate(signedKeyPair.getSignedCertificate(), signedKeyPair.getPrivateKey(), selfSignedWorkerCertificate);

            // Pairs the signed certificate with the private key matching its public key. A
            // mismatch would make the client's TLS handshake fail.
            final SignedKeyPair signedWorkerKeyPair = new SignedKeyPair(signedWorkerCertificate, workerKeyPair.getPrivate());
            return ConnectEndpoint.createMutualTLSConnectEndpoint(
                    aHost,
                    aPort,
                    KeyPairPrinter.getCertificateString(signedWorkerKeyPair.getSignedCertificate()),
                    KeyPairPrinter.getPrivateKeyString(signedWorkerKeyPair.getPrivateKey()),
                    certificate
            );
        });
    }

    /**
     * Like a Supplier, but get may throw the checked exceptions that the keystore and key-pair
     * calls raise.
     */
    private interface SupplierWithIO<T> {
        T get() throws GeneralSecurityException, IOException;
    }

    /**
     * Checks the alias once, then converts GeneralSecurityException and IOException into the
     * unchecked SharedSecretException. Runtime exceptions from the supplier pass through
     * unchanged.
     */
    private <T> T keyStoreAliasInvoke(final SupplierWithIO<T> aSupplier) {
        try {
            if (!fKeyStore.containsAlias(SHARED_SECRET_ALIAS)) {
                throw new SharedSecretException("Shared Secret keystore does not contain a entry under the alias: " + SHARED_SECRET_ALIAS);
            }

            return aSupplier.get();
        } catch (GeneralSecurityException | IOException e) {
            throw new SharedSecretException(e);
        }
    }

    private static KeyStore doLoadSharedSecret(
            final String aPath) throws IOException {

        final char[] passPhrase = KEYSTORE_PASSWORD.toCharArray();
        // Only the path is logged, never the passphrase.
        PackageInfo.LOGGER.info("Loading shared secret from " + aPath);

        return new KeyStoreFactory().createKeyStore(aPath, SHARED_SECRET_ALIAS, passPhrase);
    }

    public static String getKeystorePathFromProperties() {
        // keystorePath takes priority. The sentinel default tells an unset property apart, so
        // setting it to that exact text also counts as unset.
        String installedKeyStorePath = System.getProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePath", KEYSTORE_PATH_NOT_SPECIFIED);

        if (KEYSTORE_PATH_NOT_SPECIFIED.equals(installedKeyStorePath)) {
            // Fall back to the default keystore path property.
            final String defaultKeyStorePath = System.getProperty("com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath");
            // Null or empty counts as unset for the default path only. An empty keystorePath is
            // returned as it is.
            if (defaultKeyStorePath == null || defaultKeyStorePath.isEmpty()) {
                throw new SharedSecretException("Both keystore file path properties " +
                        "com.mathworks.toolbox.distcomp.mjs.security.keystorePath " +
                        "and com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath " +
                        "are not set.");
            } else {
                installedKeyStorePath = defaultKeyStorePath;
            }
        }

        return installedKeyStorePath;
    }

    private static final class FailedToLoadSharedSecretException extends SharedSecretException {

        private static final long serialVersionUID = 1L;

        /**
         * Static because it is called inside the super(...) argument, before the instance exists.
         */
        private static String generateMessage() {
            final I18nMessageCreator messageCreator = new XMLMessageCreator();
            return messageCreator.createLocalizedMessage(new mjs.FailedToLoadSharedSecretFromMJSDef());
        }

        FailedToLoadSharedSecretException(final Throwable cause) {
            super(generateMessage(), cause);
        }
    }

    private static final class InvalidSharedSecretException extends SharedSecretException {

        private static final long serialVersionUID = 1L;

        /**
         * Static for the same reason: it runs inside the super(...) argument.
         */
        private static String generateMessage() {
            final I18nMessageCreator messageCreator = new XMLMessageCreator();
            return messageCreator.createLocalizedMessage(new mjs.SharedSecretInvalid());
        }

        InvalidSharedSecretException(final Throwable cause) {
            super(generateMessage(), cause);
        }
    }
}
