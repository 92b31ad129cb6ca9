package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.parallel.keytool.KeyStoreGenerator;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

import sun.security.x509.X500Name;

/**
 * Builds JKS keystores that are empty, loaded from a file, or holding a freshly made self-signed
 * RSA key.
 */
public final class KeyStoreFactory {
    private static final String KEYSTORE_TYPE = "JKS";
    private static final String KEY_TYPE = "RSA";
    private static final String SIG_ALG = "SHA256withRSA";
    private static final int KEY_BITS = 4096;


    
    public KeyStore createKeyStore() {
        final KeyStore keyStore = getKeyStoreInstance();
        try {
            // A null stream initializes an empty keystore; load has to run before any entry can be
            // set or read.
            keyStore.load(null);
        } catch (IOException e) {
            throw new IllegalStateException("KeyStore.load(null) threw an IOException. This should never happen since we aren't actually loading anything.", e);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
        return keyStore;
    }

    /**
     *
     * @param keyStoreFile can be JSON or binary
     * @param keyAlias - used only when decoding keyStore from json
     * @param keyPassword - key password for json, keystore password for binary
     * @return the loaded keystore
     * @throws IOException
     */
    public KeyStore createKeyStore(String keyStoreFile, String keyAlias, char[] keyPassword) throws IOException {
        try {
            // Only a lowercase .json suffix selects the JSON path. Any other name, including
            // .JSON, is read as a binary JKS file.
            if (keyStoreFile.endsWith(".json")) {
                return KeyStoreGenerator.loadKeyStoreFromJson(keyStoreFile, keyAlias, keyPassword, KEY_TYPE);
            }
            else {
                return loadKeyStore(keyStoreFile, keyPassword);
            }
        }
        catch(GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    private KeyStore getKeyStoreInstance() {
        // Only the JKS keystore is supported.
        try {
            return KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }

    public KeyStore loadKeyStore(String binFilepath, char[] keyStorePassword) throws IOException, GeneralSecurityException {
        final KeyStore keyStore = getKeyStoreInstance();

        // The stream is closed even when load fails. A wrong password surfaces as an IOException
        // from load.
        try (final FileInputStream fis = new FileInputStream(binFilepath);)
        {
            keyStore.load(fis, keyStorePassword);
        }

        return keyStore;
    }

    /**
     * Creates a self-signed certificate and returns a keystore holding it.
     * @param host - alias of the key entry
     * @param keyStorePassword
     * @param distinguishedName
     * @param validityDays
     * @return keystore containing the generated key and certificate
     * @throws IOException
     */
    public KeyStore createKeyStore(String host, char[] keyStorePassword, String distinguishedName, int validityDays) throws IOException {
        try {
            // Constructing the generator already creates a new 4096-bit RSA key pair.
            final CertAndKeyGenerator keyGenerator = new CertAndKeyGenerator();
            final PrivateKey key = keyGenerator.getPrivateKey();
            final Certificate cert = keyGenerator.getSelfCertificate(distinguishedName, validityDays);
            final KeyStore keyStore = createKeyStore();

            // The entry is stored under the host name and protected with the keystore password.
            // Its chain holds only the self-signed certificate.
            keyStore.setKeyEntry(host, key, keyStorePassword, new Certificate[]{cert});

            return keyStore;
        } catch (GeneralSecurityException | ReflectiveOperationException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    
    // Uses reflection to reach the JDK-internal CertAndKeyGen class.
    private static final class CertAndKeyGenerator {
        /**
         * An instance initializer may throw a checked exception only if every constructor declares
         * it, hence the throws clause on the empty constructor.
         */
        private final Object fGenerator = this.getGenerator();

        CertAndKeyGenerator() throws ReflectiveOperationException {
        }

        private PrivateKey getPrivateKey() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            return (PrivateKey) this.fGenerator.getClass().getMethod("getPrivateKey").invoke(this.fGenerator);
        }

        private Certificate getSelfCertificate(String dn, long days) throws GeneralSecurityException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            // CertAndKeyGen takes validity in seconds: 365 days becomes 31,536,000.
            final long seconds = TimeUnit.SECONDS.convert(days, TimeUnit.DAYS);
            // X500Name parses the distinguished name and throws IOException if it is malformed.
            return (Certificate) this.fGenerator.getClass().getMethod("getSelfCertificate", X500Name.class, long.class).invoke(this.fGenerator, new X500Name(dn), seconds);
        }

        /**
         * Returns an instance of CertAndKeyGen with a freshly generated key pair
         * @return the generator instance
         */
        private Object getGenerator() throws ReflectiveOperationException {
            final Class<?> generatorClass = this.getGeneratorClass();
            // Keys are RSA and the certificate is signed with SHA256withRSA.
            final Object generator = generatorClass.getDeclaredConstructor(String.class, String.class).newInstance(KEY_TYPE, SIG_ALG);
            generator.getClass().getMethod("generate", int.class).invoke(generator, KEY_BITS);

            return generator;
        }


        /**
         * The packages are tried in this order, and the first class found is used.
         */
        private Class<?> getGeneratorClass() {
            // The class lives in different packages depending on the JDK version.
            try {
                return Class.forName("sun.security.x509.CertAndKeyGen");
            } catch (ClassNotFoundException ignored) {
            }

            try {
                return Class.forName("sun.security.tools.keytool.CertAndKeyGen");
            } catch (ClassNotFoundException ignored) {
            }

            return null;
        }
    }
}
