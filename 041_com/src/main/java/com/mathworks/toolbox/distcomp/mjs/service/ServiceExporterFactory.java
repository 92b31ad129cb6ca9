package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.activation.ActivationID;

/**
 * Used by the single service objects to control the creation of RMI services
 * associated with a single service.
 */
public final class ServiceExporterFactory implements ExporterFactory, ActivatableExporterFactory {

    /**
     * The number of ports reserved for exporting.
     */
    private static final int JRMP_PORT_COUNT = 4000;

    private final int fMinPort;
    private final int fMaxPort;

    private final RMISocketFactoryProvider fProvider;

    /**
     * Construct an ExporterFactory that can create exporters that use the
     * requested RMI socket factory parameters.
     *
     * @param minPort The smallest port number to use.
     * @param maxPort The largest port number to use; should be equal to
     *                                                or larger than minPort.
     * @param useSharedSecret - enable shared secret connections.
     */
    private ServiceExporterFactory(final int minPort,
                             final int maxPort,
                             final boolean useSharedSecret,
                             final boolean requireClientCertificate,
                             final int connectTimeoutMillis) {
        fMinPort = minPort;
        fMaxPort = maxPort;

        // requireClientCertificate is used only with shared secret connections; the basic provider
        // ignores it.
        if (useSharedSecret) {
            fProvider = new SharedSecretRMISocketFactoryProvider(requireClientCertificate, connectTimeoutMillis);
        } else {
            fProvider = new BasicRMISocketFactoryProvider(connectTimeoutMillis);
        }
    }

    private static ServiceExporterFactory createExporterFactory(DistcompServiceConfiguration serviceConfiguration,
                                                                boolean requireClientCertificate)
    {
        int minPort = serviceConfiguration.getMinExportPort();

        // The range always spans JRMP_PORT_COUNT ports above the configured minimum, e.g. 27350
        // gives a maximum of 31350.
        int maxPort = minPort + JRMP_PORT_COUNT;

        boolean useSharedSecret = serviceConfiguration.isUsingSecureCommunication();

        // Seconds are converted to milliseconds, e.g. 30 becomes 30000.
        int connectTimeoutMillis =
            serviceConfiguration.getDefaultRmiClientConnectTimeoutSecs() * 1000;

        return new ServiceExporterFactory(minPort, maxPort, useSharedSecret,
                                          requireClientCertificate, connectTimeoutMillis);
    }

    /**
     * Create an ExporterFactory using the MJS requireClientCertificate configuration
     * property to set the export security mode.
     *
     * @param serviceConfiguration service configuration from MJS configuration
     * @return an ExporterFactory built from the mjs configuration and
     * requireClientCertificate
     *
     * @see #createNonTrustingExporterFactory(DistcompServiceConfiguration, ServiceExporterFactory)
     */
    public static ServiceExporterFactory createExporterFactory(DistcompServiceConfiguration serviceConfiguration)
    {
        return createExporterFactory(serviceConfiguration,
                                     serviceConfiguration.requireClientCertificate());
    }

    /**
     * Create a non trusting ExporterFactory, i.e. one that requires a client
     * certificate.
     *
     * @param serviceConfiguration service configuration from MJS configuration
     * @param exporterFactory the current default ExporterFactory.
     * @return either the exporterFactory passed in, or a new exporterFactory
     */
    public static ServiceExporterFactory createNonTrustingExporterFactory(DistcompServiceConfiguration serviceConfiguration,
                                                                          ServiceExporterFactory exporterFactory)
    {
        // When the configuration already requires client certificates, the default factory is
        // already non-trusting and is reused.
        if (serviceConfiguration.requireClientCertificate()) {
            return exporterFactory;
        } else {
            // Forces requireClientCertificate to true. This has effect only when secure
            // communication is enabled, since otherwise the basic provider is chosen.
            return createExporterFactory(serviceConfiguration, true);
        }
    }

    /**
     * Construct an ExporterFactory without shared secret connections.
     */
    public ServiceExporterFactory(final int minPort,
                                 final int maxPort)
    {
        // No shared secret and no client certificate; a connect timeout of 0 is passed through to
        // the basic provider.
        this(minPort, maxPort, false, false, 0);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory#createExporter()
     */
    @Override
    public Exporter createExporter() {
        // Each call creates a new exporter, but all of them share one provider.
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory#isExportSecure()
     */
    @Override
    public boolean isExportSecure() {
        return fProvider.isSecure();
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.ActivatableExporterFactory#createExporter(java.rmi.activation.ActivationID)
     */
    @Override
    public Exporter createExporter(final ActivationID activationID) {
        // Activatable exporters use the same port range and provider as plain ones.
        return new DistcompActivatableExporter(activationID, fMinPort, fMaxPort, fProvider);
    }
}
