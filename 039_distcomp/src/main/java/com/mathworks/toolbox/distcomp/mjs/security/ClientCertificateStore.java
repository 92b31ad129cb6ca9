package com.mathworks.toolbox.distcomp.mjs.security;

import com.mathworks.toolbox.distcomp.mjs.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * Manages a store of certificates of clients which are allowed to connect.
 * 
 */
public final class ClientCertificateStore {

    // A shared instance.
    private static ClientCertificateStore sInstance;
    
    // The key store.
    private final KeyStore fKeyStore;
    
    /**
     * Gets a shared instance.
     */
    public static synchronized ClientCertificateStore getInstance() {
        // Created lazily on first call. The method is synchronized, so callers racing on the first
        // call still share one instance.
        if (sInstance == null) {
            PackageInfo.LOGGER.info("ClientCertificateStore: Creating instance");
            sInstance = new ClientCertificateStore();
        }
        return sInstance;
    }
    
    /**
     * Creates an instance of the client certificate store class.
     */
    private ClientCertificateStore() {
        // Every read and write of fKeyStore happens inside a synchronized method. The public
        // overloads that are not synchronized reach the store only through the synchronized
        // Certificate overload.
        fKeyStore = new KeyStoreFactory().createKeyStore();
    }
    
    /**
     * Creates a client <tt>SSLContext</tt> from the certificates in the
     * client certificate store.
     * @return The <tt>SSLContext</tt>.
     */
    public synchronized SSLContext createSSLContext() {
        // Holds the store lock while the context is built, so no entry can be added or removed
        // during construction.
        return new SSLContextFactory().createClientSSLContext(fKeyStore);
    }
    
    /**
     * Sets the certificate for the specified entry. If the entry did not exist, it
     * is created. If the entry did exist it is overwritten.
     * @param sEntry         The entry whose certificate is to be set.
     * @param sCertificate   The client certificate.
     */    
    public synchronized void setCertificateEntry(String sEntry, Certificate sCertificate) {
        // Only the alias is logged, not the certificate.
        PackageInfo.LOGGER.info("ClientCertificateStore: Adding certificate " + sEntry);
        try {
            // Store certificate in key store.
            fKeyStore.setCertificateEntry(sEntry, sCertificate);
        } catch (KeyStoreException kse) {
            // Wrapped in the unchecked ClientCertificateStoreException so this method need not
            // declare KeyStoreException.
            throw new ClientCertificateStoreException(kse); 
        }
     }

    /**
     * Sets the certificate for the specified entry. If the entry did not exist, it
     * is created. If the entry did exist it is overwritten.
     * @param sEntry         The entry whose certificate is to be set.
     * @param sInputStream   The stream from which the client certificate is read.
     */    
    private void setCertificateEntry(String sEntry, InputStream sInputStream) 
            throws CertificateException {
        // Create an X509 certificate factory.
        CertificateFactory sFactory = CertificateFactory.getInstance("X.509");

        // Generate certificate from input stream.
        Certificate sCertificate = sFactory.generateCertificate(sInputStream);
        
        // Put certificate in store.
        setCertificateEntry(sEntry, sCertificate);
     }
    
    /**
     * Sets the certificate for the specified entry. If the entry did not exist, it
     * is created. If the entry did exist it is overwritten.
     * @param sEntry         The entry whose certificate is to be set.
     * @param sCertificate64 The base64 encoded client certificate.
     */    
    public void setCertificateEntry(String sEntry, String sCertificate64)
                throws CertificateException {
        // No base64 decoding happens here. The X.509 factory reads the text itself, and for base64
        // input it needs the BEGIN/END CERTIFICATE boundary lines.
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading base64 encoded certificate.");
        
        // Convert the encoded certificate to UTF-8 bytes.
        byte[] sCertificateBytes = sCertificate64.getBytes(Charset.forName("UTF-8"));
        
        // A null string fails with NullPointerException at getBytes, before the store is touched.
        setCertificateEntry(sEntry, sCertificateBytes);
    }
    
    /**
     * Generates an alias for this certificate and places it in the store.
     * The alias will be a string representing a random UUID.
     * 
     * @param sCertificate64 The base64 encoded client certificate.
     * @return the generated alias. 
     * 
     * @throws CertificateException if the string is not a valid certificate.
     * @throws ClientCertificateStoreException if the certificate could not be added to the store.
     */
    public String putCertificate(String sCertificate64) throws CertificateException {
        // A fresh random alias means put never overwrites an existing entry. Putting the same
        // certificate twice stores it under two aliases.
        String sEntry = UUID.randomUUID().toString();
        setCertificateEntry(sEntry, sCertificate64);
        return sEntry;
    }
    
    
    /**
     * Sets the certificate for the specified entry. If the entry did not exist, it
     * is created. If the entry did exist it is overwritten.
     * @param sEntry         The entry whose certificate is to be set.
     * @param sCertificate64 The certificate byte array.
     * @throws CertificateException 
     */    
    public void setCertificateEntry(String sEntry, byte[] sCertificate64) 
            throws CertificateException {
        PackageInfo.LOGGER.info("ClientCertificateStore: Reading byte encoded certificate.");
        
        // Wrap the certificate bytes in a stream.
        InputStream sInputStream = new ByteArrayInputStream(sCertificate64);
        
        // Parsing runs without the store lock. The lock is taken only when the parsed certificate
        // is stored, so a malformed certificate throws CertificateException and leaves the store
        // unchanged.
        setCertificateEntry(sEntry, sInputStream);
    }
    
    /**
     * Generates an alias for this certificate and places it in the store.
     * The alias will be a string representing a random UUID.
     * 
     * @param sCertificate64 The byte encoded client certificate.
     * @return the generated alias. 
     * 
     * @throws CertificateException if the byte array is not a valid certificate.
     * @throws ClientCertificateStoreException if the certificate could not be added to the store.
     */
    public String putCertificate(byte[] sCertificate64) throws CertificateException {
        // Same random-alias rule as the String overload. The alias is only meaningful if no
        // exception was thrown.
        String sEntry = UUID.randomUUID().toString();
        setCertificateEntry(sEntry, sCertificate64);
        return sEntry;
    }

    /**
     * Sets the certificate for the specified entry. If the entry did not exist, it
     * is created. If the entry did exist it is overwritten.
     * @param sEntry         The entry whose certificate is to be set.
     * @param sCertificateFile The client certificate file.
     */    
    public void setCertificateEntry(String sEntry, File sCertificateFile) 
            throws CertificateException, FileNotFoundException {
        // FileNotFoundException comes from opening the file, before any parsing or change to the
        // store.
        PackageInfo.LOGGER.info("ClientCertificateStore: Loading certificate from file " + sCertificateFile);
        
        // Load the file as a buffered input stream.
        InputStream sInputStream = new BufferedInputStream(new FileInputStream(sCertificateFile));
        
        try {
            setCertificateEntry(sEntry, sInputStream);
        } finally {
            try {
                sInputStream.close();
            } catch (IOException e) {
                // A failure to close does not affect the certificate already read.
            }
        }
    }
    
    /**
     * Generates an alias for this certificate and places it in the store.
     * The alias will be a string representing a random UUID.
     * 
     * @param sCertificateFile The client certificate file.
     * @return the generated alias. 
     * 
     * @throws CertificateException if the file is not a valid certificate.
     * @throws ClientCertificateStoreException if the certificate could not be added to the store.
     */
    public String putCertificate(File sCertificateFile) 
            throws FileNotFoundException, CertificateException{
        // If the file is missing or not a certificate, nothing is stored and the generated alias
        // is discarded.
        String sEntry = UUID.randomUUID().toString();
        setCertificateEntry(sEntry, sCertificateFile);
        return sEntry;
    }
    
    /**
     * Removes the certificate for the specified entry.
     * @param sEntry The entry whose certificate is to be removed.
     */    
    public synchronized void removeCertificateEntry(String sEntry) {
        PackageInfo.LOGGER.info("ClientCertificateStore: Removing certificate " + sEntry);
        try {
            // Delete the certificate from the key store.
            fKeyStore.deleteEntry(sEntry);
        } catch (KeyStoreException kse) {
            throw new ClientCertificateStoreException(kse); 
        }
     }
    
    /**
     * Checks whether the specified entry exists.
     * @param sEntry The entry to check for.
     * @return <tt>true</tt> if the entry exists.
     */    
    public synchronized boolean containsEntry(String sEntry) {
        try {
            // Only the alias is checked, not the kind of entry stored under it.
            return fKeyStore.containsAlias(sEntry);
        } catch (KeyStoreException kse) {
            throw new ClientCertificateStoreException(kse); 
        }
    }
    
    /**
     * Gets the a base64 encoded version of the specified entry.
     * @param sEntry The entry whose certificate is to be retrieved.
     * @return The base64 encoded certificate. Will return null if the entry does not exist
     */    
    public synchronized String getEncodedCertificateEntry(String sEntry) {
        try {
            Certificate sCertificate = fKeyStore.getCertificate(sEntry);
            // KeyStore returns null both for an unknown alias and for an entry without a
            // certificate. Both cases reach the caller as null.
            if (sCertificate == null) {
                return null;
            }
            
            // Encoding runs under the store lock, so the entry cannot be replaced midway.
            return new CertificateBase64Encoder().encode(sCertificate);
        } catch (KeyStoreException kse) {
            throw new ClientCertificateStoreException(kse); 
        }
     }

    /**
     * Returns a list of the entries in the store.
     * @return The list of entries.
     */ 
    public synchronized String[] entryList() {
        try {
            // Get the number of entries 
            int sSize = fKeyStore.size();
            // The array is sized from size() and filled in enumeration order. An empty store gives
            // an empty array, not null.
            String[] sEntries = new String[sSize];
            Enumeration<String> sAliases = fKeyStore.aliases();
            int sCurrentIndex = 0;
            while (sAliases.hasMoreElements()) {
                String sAlias = sAliases.nextElement();
                sEntries[sCurrentIndex] = sAlias;
                sCurrentIndex++;
            }
            
            return sEntries;
        } catch (KeyStoreException kse) {
            throw new ClientCertificateStoreException(kse); 
        }
     }
    
    /**
     * Removes all entries from the key store.
     */    
    public synchronized void removeAllEntries() {
        try {
            // If deleteEntry throws, the loop stops. Entries already deleted stay deleted, and the
            // rest remain.
            Enumeration<String> sAliases = fKeyStore.aliases();
            while (sAliases.hasMoreElements()) {
                String sAlias = sAliases.nextElement();
                fKeyStore.deleteEntry(sAlias); 
            }
        } catch (KeyStoreException kse) {
            throw new ClientCertificateStoreException(kse); 
        }
    }
}
