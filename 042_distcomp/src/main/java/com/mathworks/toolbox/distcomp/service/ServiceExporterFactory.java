package com.mathworks.toolbox.distcomp.service;

import java.rmi.activation.ActivationID;

/**
 * The class is a factory class for service exporters.
 */
public final class ServiceExporterFactory implements ExporterFactory, 
    ActivatableExporterFactory
{
    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;
    
    public ServiceExporterFactory(final int minPort, final int maxPort,
                                  final boolean useSecureCommunication,
                                  final boolean trustClients,
                                  final int defaultRmiClientConnectTimeoutSecs)
    {
        fMinPort = minPort;
        fMaxPort = maxPort;
        
        // Only the secure provider uses trustClients; the basic provider ignores it.
        if (useSecureCommunication)
        {
            fProvider = new SecureRMISocketFactoryProvider(trustClients, 
                    defaultRmiClientConnectTimeoutSecs);
        }
        else
        {
            fProvider = new BasicRMISocketFactoryProvider(defaultRmiClientConnectTimeoutSecs);
        }
    }
    
    /**
     * Create a service exporter that can export services within in the 
     * specified port range.
     * @param minPort the minimum port to be used for export
     * @param maxPort the maximum port to be used for export
     */
    public ServiceExporterFactory(final int minPort, final int maxPort)
    {
        // Defaults to plain sockets with untrusted clients and a connect timeout of 0.
        this(minPort, maxPort, false, false, 0);
    }

    @Override
    public Exporter createExporter()
    {
        // Each call builds a new exporter, but all of them share one port range and one provider.
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }

    @Override
    public Exporter createExporter(final ActivationID activationID)
    {
        return new DistcompActivatableExporter(activationID, fMinPort, fMaxPort, 
                fProvider);
    }

}
