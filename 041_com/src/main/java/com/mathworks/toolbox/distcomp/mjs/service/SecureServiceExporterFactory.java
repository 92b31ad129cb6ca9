/*
 * Builds RMI exporters whose sockets come from a SecureRMISocketFactoryProvider, limited to the
 * port range given at creation. Instances come only from create, which makes a new key store for
 * the given alias. Its key is valid for 90 days and is protected by a random password kept only in
 * memory. The key store and password are handed to the provider. Plain and activatable exporters
 * share the same ports and provider, and the provider decides whether an export counts as secure.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.rmi.activation.ActivationID;
import java.security.KeyStore;
import java.util.UUID;

/** Controls the creation of secure RMI services */
public class SecureServiceExporterFactory implements ExporterFactory, ActivatableExporterFactory {
    
    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;
    
    /**
     * Private so that every instance holds a provider built by create.
     */
    private SecureServiceExporterFactory(
            final int minPort, 
            final int maxPort,
            final RMISocketFactoryProvider provider) {
        this.fMinPort = minPort;
        this.fMaxPort = maxPort;
        this.fProvider = provider;
    }

    @Override
    public Exporter createExporter() {
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }

    @Override
    public boolean isExportSecure() {
        return fProvider.isSecure();
    }

    @Override
    public Exporter createExporter(ActivationID id) {
        return new DistcompActivatableExporter(id, fMinPort, fMaxPort, fProvider);
    }
    
    /**  
     * Create a SecureServiceExporterFactory with a newly created key store whose key is
     * protected by a randomly generated password held only in memory.
     */
    public static SecureServiceExporterFactory create(
            final int minPort, 
            final int maxPort, 
            final String alias) {
        // A random UUID string serves as the key password; it lives only in the provider built
        // here, so each call produces a key store with a different password.
        final char[] keyPassword = UUID.randomUUID().toString().toCharArray();
        // The alias becomes the common name, so alias mjs gives CN=mjs.
        final String x500ValidName = "CN=" + alias;
        final int validityDays = 90;
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating key store factory with alias: " + alias);
            final KeyStoreFactory factory = new KeyStoreFactory();
            final KeyStore keyStore = factory.createKeyStore(alias, keyPassword, x500ValidName, validityDays);
            return new SecureServiceExporterFactory(
                                    minPort, 
                                    maxPort, 
                                    new SecureRMISocketFactoryProvider(
                                            keyStore,
                                            keyPassword,
                                            alias));
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to create key store", e);
            // The IOException is logged and rethrown unchecked, so create declares no checked
            // exceptions and callers see IllegalStateException instead.
            throw new IllegalStateException(e);
        }
    }
}
