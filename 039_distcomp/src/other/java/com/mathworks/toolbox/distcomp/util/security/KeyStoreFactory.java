package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.util.PackageInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sun.security.x509.X500Name;

/**
 * Generates key stores.
 */
public final class KeyStoreFactory {

    /**
     * We use the JKS key store type.
     */
    private static final String KEYSTORE_TYPE = "JKS";

    /**
     * CertAndKeyGen is a raw (not completely public) class in the Java
     * implementation of Sun/Oracle's JRE.
     *
     * To generate a self-signed cert in this environment, CertAndKeyGen
     * requires two parameters, as strings: keyType and signatureAlgorithm.
     */
    private static final String KEY_TYPE = "RSA";
    private static final String SIG_ALG  = "SHA256withRSA";

    // Key size passed to CertAndKeyGen.generate.
    private static final int KEY_BITS = 2048;

    /**
     * Returns an empty JKS key store, ready for entries. Every failure becomes an unchecked
     * exception, so callers have nothing to catch.
     */
    public KeyStore createKeyStore() {
        // A key store must be loaded before use, even when it starts out empty
        final KeyStore keyStore = getKeyStoreInstance();
        try {
            // Loading with a null stream initializes an empty store. Without a load call, KeyStore
            // rejects setKeyEntry and other operations.
            keyStore.load(null);
        } catch (IOException e) {
            // With no stream there is no I/O, so an IOException here is treated as a broken
            // invariant and is not passed to callers.
            throw new IllegalStateException(
                "KeyStore.load(null) threw an IOException. " +
                "This should never happen since " +
                "we aren't actually loading anything.", e);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
        return keyStore;
    }

    /**
     * Creates a KeyStore from the given file
     *
     * @param keyStoreFile the key store file to read from
     * @param storePassword the password for the key store
     * @return the new KeyStore
     *
     * @throws IOException if the file cannot be opened
     * @throws FatalSecurityException if the given key store file is password protected and none (or an incorrect one) is supplied
     *                                or if the key store type is not available
     */
    public KeyStore createKeyStore(final String keyStoreFile, final char[] storePassword) throws IOException {
        final KeyStore keyStore = getKeyStoreInstance();
        InputStream stream = null;
        try {
            stream = new FileInputStream(keyStoreFile);
            // A missing file fails on the line above as an IOException. A wrong password or
            // unreadable content fails here as a GeneralSecurityException.
            keyStore.load(stream, storePassword);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        } finally {
            // The stream stays null when the file could not be opened, so only an opened stream is
            // closed. A failure to close is only logged, so it cannot replace the load result or
            // an earlier exception.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Failed to close key store file input stream.", e);
                }
            }
        }
        return keyStore;
    }

    private KeyStore getKeyStoreInstance() {
        try {
            // A missing JKS implementation cannot be recovered from, so it is rethrown unchecked.
            return KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }

    /**
     * Creates a new KeyStore holding a private key entry (key and self-signed certificate)
     *
     * @param keystoreFile the alias under which the key entry is stored
     * @param keystorePassword the password to protect the key entry with
     * @param distinguishedName (DN) the DN used for the certificate generated with this key entry
     * @param validDays length of time the certificate generated with the key entry will be valid
     * @return the new KeyStore
     *
     * @throws IOException if generating the certificate fails
     * @throws FatalSecurityException if cert key generation fails
     */
    public KeyStore createKeyStore(final String keystoreFile, final char[] keystorePassword, final String distinguishedName, final int validDays) throws IOException {
        try {
            // Construction already generates the key pair, so the private key and the certificate
            // below belong to the same pair.
            CertAndKeyGenerator generator = new CertAndKeyGenerator();
            PrivateKey privateKey = generator.getPrivateKey();
            Certificate selfCertificate = generator.getSelfCertificate(distinguishedName, validDays);

            KeyStore keyStore = createKeyStore();
            // The first argument is the entry's alias. The entry is protected by the given
            // password and has a one-element chain holding only the self-signed certificate.
            keyStore.setKeyEntry(
                    keystoreFile,
                    privateKey,
                    keystorePassword,
                    new Certificate[] { selfCertificate });
            return keyStore;
        } catch (GeneralSecurityException | ReflectiveOperationException e) {
            throw new FatalSecurityException(e);
        }
    }

    /**
     * Reflective wrapper around the JDK-internal CertAndKeyGen class.
     *
     * The CertAndKeyGen calls used are:
     *
     * <code>public PrivateKey getPrivateKey() {
     *     return (privateKey);
     * }</code>
     * <code>public X509Certificate getSelfCertificate(
     *             X500Name myname, long validity) throws CertificateException,
     *     IOException, NoSuchAlgorithmException, NoSuchProviderException,
     *     InvalidKeyException, SignatureException</code>
     */
    private static final class CertAndKeyGenerator {
        /**
         * Held as Object because its class is only reached through reflection.
         */
        private final Object fGenerator;

        CertAndKeyGenerator() throws ReflectiveOperationException {
            fGenerator = getGenerator();
        }

        /**
         * See {@link CertAndKeyGenerator CertAndKeyGenerator} for usage details.
         */
        private PrivateKey getPrivateKey() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            return (PrivateKey) fGenerator.getClass().getMethod("getPrivateKey").invoke(fGenerator);
        }

        /**
         * See {@link CertAndKeyGenerator CertAndKeyGenerator} for usage details.
         */
        private Certificate getSelfCertificate(final String distinguishedName, final long validDays) throws
            GeneralSecurityException,
            IOException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {

            // CertAndKeyGen takes validity in seconds. For example, 365 days becomes 31,536,000
            // seconds, and a long holds any int day count without overflow.
            final long validSecs = TimeUnit.SECONDS.convert(validDays, TimeUnit.DAYS);
            // The method is looked up by its exact signature (X500Name, long). The DN string is
            // parsed into an X500Name here, so a malformed DN fails with an IOException.
            return (Certificate) fGenerator.getClass().getMethod("getSelfCertificate", X500Name.class, long.class).invoke(
                fGenerator, new X500Name(distinguishedName), validSecs);
        }

        private Object getGenerator() throws ReflectiveOperationException {
            final Class<?> clazz = getGeneratorClass();
            // The key type and signature algorithm are passed as strings, in that order.
            final Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] { String.class, String.class });
            final Object generator = constructor.newInstance(new Object[]{KEY_TYPE, SIG_ALG});
            // generate must run before getPrivateKey or getSelfCertificate, because it creates the
            // KEY_BITS-bit key pair that both of them return.
            generator.getClass().getMethod("generate", int.class).invoke(generator, KEY_BITS);
            return generator;
        }

        /**
         * This class is contained in the package {{sun.security.x509}} for
         * Java 8 or earlier, or {{sun.security.tools.keytool}} for Java 9 or
         * later. It is not part of the public API, so both locations are tried.
         */
        private Class<?> getGeneratorClass() {
            try {
                // The older package is tried first. The second name is looked up only when the
                // first class is absent.
                return Class.forName("sun.security.x509.CertAndKeyGen");
            } catch (ClassNotFoundException e) {
            }
            try {
                return Class.forName("sun.security.tools.keytool.CertAndKeyGen");
            } catch (ClassNotFoundException e) {
            }
            return null;
        }
    }

}
