/*
 * Builds RMI exporters whose sockets use SSL. Every exporter from one factory shares a single port
 * range and socket factory provider. create makes a new key store with a random password and a
 * certificate named after the alias, wraps it in a SecureRMISocketFactoryProvider, and returns the
 * factory. Both createExporter overloads then pass that range and provider on, to a JRMP exporter
 * or an activatable one.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.rmi.activation.ActivationID;
import java.security.KeyStore;
import java.util.UUID;

public class SecureServiceExporterFactory implements ExporterFactory, ActivatableExporterFactory {

    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;

 
    private SecureServiceExporterFactory(final int minPort, 
                                         final int maxPort,
                                         final RMISocketFactoryProvider provider) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        fProvider = provider;
    }
    
    public Exporter createExporter() {
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }
    
    public Exporter createExporter(final ActivationID aid) {
        return new DistcompActivatableExporter(aid, fMinPort, fMaxPort, fProvider);
    }
    
    public static SecureServiceExporterFactory create(final int minPort,
                                                      final int maxPort,
                                                      final String alias) {
        // A fresh random UUID string, shared by the key store and the provider so that the server
        // SSL context can unlock the key.
        final char[] password = UUID.randomUUID().toString().toCharArray();
        final String cn = "CN=" + alias;
        // The certificate is looked up under the same alias it was stored with.
        final String issuerAlias = alias;

        final KeyStoreFactory keyStoreFactory = new KeyStoreFactory();

        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                   "Creating key store factory with alias: " + alias);
            final KeyStore keyStore = keyStoreFactory.createKeyStore(
                    alias, 
                    password,
                    cn, 
                    90);

            final RMISocketFactoryProvider provider 
              = new SecureRMISocketFactoryProvider(keyStore, password, issuerAlias);
            return new SecureServiceExporterFactory(minPort, maxPort, provider);
        } catch (final IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                   "Failed to create key store", 
                                   e);
            // The IOException is logged at level ONE and rethrown unchecked, so callers of create
            // see IllegalStateException rather than a checked exception.
            throw new IllegalStateException(e);
        }        
    }
}
