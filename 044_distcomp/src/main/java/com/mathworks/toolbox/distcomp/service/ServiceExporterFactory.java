package com.mathworks.toolbox.distcomp.service;

import java.rmi.activation.ActivationID;

/**
 * ExporterFactory, based around the DistcompJrmpExporter
 * (for use when launching services), with the option to specify that 
 * secure communication is used and whether clients are trusted.
 * 
 * This is also the ActivatableExporterFactory for this service. 
 */
public final class ServiceExporterFactory 
    implements ExporterFactory, ActivatableExporterFactory {

    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;
    

    public ServiceExporterFactory(final int minPort, final int maxPort) {
        // This form always uses plain, non-secure sockets, so the trust flag is irrelevant.
        this(minPort, maxPort, false, false);
    }
    
    public ServiceExporterFactory(
        final int minPort, final int maxPort, final boolean secure,
        final boolean trustingClients) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        // trustingClients is only consulted when secure is true.
        if (secure) {
            fProvider = new SecureRMISocketFactoryProvider(trustingClients);
        } else {
            fProvider = new BasicRMISocketFactoryProvider();
        }
    }
    
    /**
     * Factory method for creating an Exporter that can be used
     * to expose RMI endpoints.
     * <p>
     * The exporters created with this factory will extract the ports they
     * are to export on from the minPort and maxPort.
     * </p>
     * 
     * @return an Exporter for use with services.
     */
    public Exporter createExporter() {
        // Every exporter shares the one provider built in the constructor and the same port range.
        // The range is passed on without any check.
        return new DistcompJrmpExporter(fMinPort, fMaxPort, fProvider);
    }
    
    /**
     * Factory method for creating an Exporter that can be used to
     * expose activatable endpoints.
     * <p>
     * The activatable exporters created with this factory will extract the 
     * ports they are to export on from the minPort and maxPort.
     * </p>
     * 
     * @return an Exporter for use with activatable services.
     */
    public Exporter createExporter(final ActivationID id) {
        return new DistcompActivatableExporter(id, fMinPort, fMaxPort, fProvider);
    }


}
