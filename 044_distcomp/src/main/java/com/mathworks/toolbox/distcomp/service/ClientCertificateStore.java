package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLContextFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;

/**
 * Interface to a trust store to store and access client certificates from. Client SSL contexts
 * created from this store trust the certificates that have been added to it.
 */
public final class ClientCertificateStore {

    /** Singleton instance of the trust store. */
    private static ClientCertificateStore sInstance;

    /** Underlying store of certificates. */
    private final KeyStore fKeyStore;

    /**
     * Gain access to the certificate store for other classes to use.
     * @return singleton instance of the store for this process.
     */
    public static synchronized ClientCertificateStore getInstance() {
        // Created lazily under the class lock, so concurrent first callers share one instance.
        if (sInstance == null) {
            PackageInfo.LOGGER.info("ClientCertificateStore: Creating instance");
            sInstance = new ClientCertificateStore();
        }
        return sInstance;
    }    
    
    /**
     * Private constructor to force access via the singleton getInstance method.
     */
    private ClientCertificateStore() {
        final KeyStoreFactory factory = new KeyStoreFactory();
        try {
            // A failure here leaves sInstance null, so the next getInstance call tries again.
            // FatalSecurityException is thrown without a throws clause, so it is unchecked.
            fKeyStore = factory.createKeyStore();
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
    }

    /**
     * Create and return a new SSLContext that trusts the certificates that have been added to
     * this store.
     * @return a new SSLContext based on the certificates in this store.
     */    
    public synchronized SSLContext createSSLContext() {
        // Built from the store's contents at the time of the call. Certificates added or removed
        // later do not change contexts that were already returned.
        final SSLContextFactory factory = new SSLContextFactory();
        try {
            return factory.createClientSSLContext(fKeyStore);
        } catch (GeneralSecurityException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    /**
     * Store a certificate against the given alias in this store.
     * @param alias name to store certificate under.
     * @param certificate to store in this store.
     */
    public synchronized void setCertificateEntry(final String alias, final Certificate certificate) {
        PackageInfo.LOGGER.info("ClientCertificateStore: Adding certificate " + alias);
        try {
            // An existing entry under the same alias is replaced.
            fKeyStore.setCertificateEntry(alias, certificate);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    /**
     * Read a certificate from a stream and store it in this store against the given alias.
     * @param alias name to store certificate under.
     * @param stream source of the certificate.
     * @throws CertificateException if unable to generate a certificate from the stream.
     */
    private void setCertificateEntry(final String alias, final InputStream stream) throws CertificateException {
        // The X.509 factory accepts both DER bytes and base64 text between BEGIN/END CERTIFICATE
        // lines. That is why the string and byte overloads can share this path.
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final Certificate cert = factory.generateCertificate(stream);
        setCertificateEntry(alias, cert);
    }
    
    /**
     * Read a certificate in base64 format from the given string and store it in this store
     * against the given name.
     * @param alias name to store certificate under.
     * @param base64CertificateContent base64 encoded contents of a certificate.
     * @throws CertificateException if unable to generate a certificate from the contents given.
     */
    public void setCertificateEntry(final String alias, final String base64CertificateContent) throws CertificateException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading base64 encoded certificate.");
        // Converts the text with the platform default charset before parsing.
        setCertificateEntry(alias, base64CertificateContent.getBytes());
    }
    
    /**
     * Read a certificate from the given bytes and store it in this store.
     * @param alias name to store certificate under.
     * @param certificateBytes byte array containing the certificate contents.
     * @throws CertificateException if unable to generate a certificate from the contents given.
     */
    public void setCertificateEntry(final String alias, final byte[] certificateBytes) throws CertificateException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading byte encoded certificate.");
        // Only one certificate is read from the stream. Any bytes after it are ignored.
        final InputStream in = new ByteArrayInputStream(certificateBytes);
        setCertificateEntry(alias, in);
    }
    
    /**
     * Read a certificate from a file and store it in this store against the given alias.
     * @param alias name to store certificate under.
     * @param file file containing the certificate.
     * @throws CertificateException if the file does not contain a certificate.
     * @throws FileNotFoundException if the file could not be found.
     */
    public void setCertificateEntry(final String alias, final File file) throws CertificateException, FileNotFoundException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Loading certificate from file " + file);
        // Opening the stream throws FileNotFoundException before anything is logged as read or
        // stored.
        final FileInputStream fileWrapper = new FileInputStream(file);
        final InputStream in = new BufferedInputStream(fileWrapper);
        try {
            setCertificateEntry(alias, in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // A failure to close does not affect the certificate already read.
            }
        }
    }

    /**
     * Remove the given certificate from the store.
     * @param alias name of certificate to remove.
     */
    public synchronized void removeCertificateEntry(final String alias) {
        PackageInfo.LOGGER.info("ClientCertificateStore: Removing certificate " + alias);
        try {
            fKeyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    /**
     * Determine whether a certificate is stored in this store with the given name.
     * @param alias name of certificate to find.
     * @return whether the entry was found in the trust store.
     */
    public synchronized boolean containsEntry(final String alias) {
        try {
            return fKeyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }

    /**
     * Obtain a list of all entries stored in this trust store.
     * @return array containing aliases of certificates in the store.
     */
    public synchronized String[] entryList() {
        try {
            // The array is sized from size() and then filled from aliases(). Holding the lock
            // keeps this class's methods from changing the store between the two calls.
            final String[] x = new String[fKeyStore.size()];
            int i = 0;
            final Enumeration en = fKeyStore.aliases();
            while (en.hasMoreElements()) {
                x[i++] = (String) en.nextElement();
            }
            return x;
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }
    
    /**
     * Clean the trust store so that it contains no entries.
     */
    public synchronized void removeAllEntries() {
        try {
            // Deletes entries while walking the alias enumeration. An empty store leaves the loop
            // without doing anything.
            final Enumeration en = fKeyStore.aliases();
            while (en.hasMoreElements()) {
                final String alias = (String) en.nextElement();
                fKeyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            throw new FatalSecurityException(e);
        }
    }
    
}
