package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.activation.ActivationID;

/**
 * Factory for creating Exporters for activatable and non-activatable server implementations.
 */
public final class ServiceExporterFactory implements ExporterFactory, ActivatableExporterFactory {
    /**
     * Width of the export port range: a configured minimum of 14000 gives ports 14000 to 15000.
     */
    private static final int JRMP_PORT_COUNT = 1000;
    
    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;
    
    /**
     * Constructor.
     * @param minPort the lower bound of the port range to export on (beause base RMISocketFactory will not allow us to use an arbitrary port number)
     * @param maxPort the upper bound of the port range to export on (beause base RMISocketFactory will not allow us to use an arbitrary port number)
     * @param usingSecureCommunication true if using secure communication
     * @param trusting true if client is trusting client, false otherwise
     * @param clientConnectTimeoutMs the client connect timeout in milliseconds
     */
    public ServiceExporterFactory(int minPort, int maxPort,
                                  boolean usingSecureCommunication, boolean trusting,
                                  int clientConnectTimeoutMs) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        // Secure communication uses shared-secret sockets, where trusting selects the client
        // factory. Otherwise basic sockets are used, and trusting has no effect.
        if (usingSecureCommunication) {
            fProvider = new SharedSecretRMISocketFactoryProvider(trusting, clientConnectTimeoutMs);
        } else {
            fProvider = new BasicRMISocketFactoryProvider(clientConnectTimeoutMs);
        }
    }
    
    /**
     * The configured timeout is in seconds and the provider takes milliseconds, so 30 becomes
     * 30000.
     */
    private static ServiceExporterFactory createExporterFactory(PersistentServiceConfiguration configuration,
                                                                boolean trusting) {
        final int minExportPort = configuration.getMinExportPort();
        final int maxExportPort = minExportPort + JRMP_PORT_COUNT;
        return new ServiceExporterFactory(minExportPort, maxExportPort,
                                          configuration.isUsingSecureCommunication(),
                                          trusting,
                                          configuration.getDefaultRmiClientConnectTimeoutSecs() * 1000);
    }

    /**
     * Create based on configuration.
     * @param configuration the service configuration
     * @return the factory
     */
    public static ServiceExporterFactory createExporterFactory(PersistentServiceConfiguration configuration) {
        return createExporterFactory(configuration, configuration.isTrustingClients());
    }
    
    /**
     * Create a non-trusting exporter factory.  If the configuration indicates that
     * clients are trusting, generate a new one, otherwise return the existingExporterFactory.
     */
    public static ServiceExporterFactory createNonTrustingExporterFactory(PersistentServiceConfiguration configuration,
                                                                          ServiceExporterFactory existingExporterFactory) {
        // When clients are already non-trusting, the caller's existing factory is returned
        // unchanged rather than a copy.
        if (configuration.isTrustingClients()) {
            return createExporterFactory(configuration, false);
        } else {
            return existingExporterFactory;
        }
    }

    /**
     * Create a factory using non-secure communication for the given port range.
     * @param minPort the lower bound of the port range
     * @param maxPort the upper bound of the port range
     */
    public ServiceExporterFactory(int minPort, int maxPort) {
        // Non-secure and non-trusting, with a connect timeout of 0 passed to
        // BasicRMISocketFactoryProvider.
        this(minPort, maxPort, false, false, 0);
    }
    
    @Override
    public Exporter createExporter() {
        // Every exporter from this factory shares the same port range and the same provider
        // instance.
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }

    @Override
    public Exporter createExporter(ActivationID id) {
        return new DistcompActivatableExporter(id, fMinPort, fMaxPort, fProvider);
    }
}
