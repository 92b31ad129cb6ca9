package com.mathworks.toolbox.distcomp.service;

import net.jini.export.Exporter;

/**
 * This class provides factory methods that return Exporter
 * objects.
 */
public class ServerExporter {

    /**
     * Static factory methods only; no instances.
     */
    private ServerExporter() {}

    /**
     * Creates an Exporter using the configured port range.
     * @return an exporter.
     */
    static public Exporter createJrmpExporter() {
        // Index 0 is taken as the start port and index 1 as the end port of the configured range.
        int[] ports = ExportConfigInfo.getPortRange();
        return createJrmpExporter(ports[0], ports[1]);
    }

    /**
     * Creates a JrmpExporter with the default settings and
     * a port range specified in the parameters.
     * @param startPort the range of possible ports for starting this server.
     * @param endPort the range of possible ports for starting this server.
     * @return an exporter.
     */
    static public Exporter createJrmpExporter(int startPort, int endPort) {
        return new DistcompJrmpExporter(startPort, endPort);
    }

    /**
     * Creates an Exporter with the override rmiSocketFactoryProvider
     * and the configured port range.
     * @param rmiSocketFactoryProvider the socket factory provider to use
     * @return an exporter
     */
    static public Exporter createJrmpExporter(RMISocketFactoryProvider rmiSocketFactoryProvider) {
        // Same port range as the no-argument overload, but with the caller's provider instead of
        // the default.
        int[] portRange = ExportConfigInfo.getPortRange();
        return createJrmpExporter(portRange[0], portRange[1], rmiSocketFactoryProvider);
    }

    /**
     * Creates an Exporter with the override rmiSocketFactoryProvider.
     * @param startPort the range of possible ports for starting this server.
     * @param endPort the range of possible ports for starting this server.
     * @param rmiSocketFactoryProvider the socket factory provider to use
     * @return an exporter.
     */
    static public Exporter createJrmpExporter(int startPort, int endPort,
                                              RMISocketFactoryProvider rmiSocketFactoryProvider) {
        return new DistcompJrmpExporter(startPort, endPort, rmiSocketFactoryProvider);
    }

    /**
     * Creates exporter with client authentication turned on when the default
     * socket factory provider is a secure one.
     *
     * @return the exporter.
     */
    static public Exporter createJrmpExporterWithClientAuthentication() {
        RMISocketFactoryProvider rmiSocketFactoryProvider =
            DistcompExporter.getDefaultRMISocketFactoryProvider();
        // The flag is set on the provider object itself and never reset here, so it stays on for
        // any later use of that same object. Providers that are not secure are passed through
        // unchanged.
        if(rmiSocketFactoryProvider instanceof SecureRMISocketFactoryProvider) {
            ((SecureRMISocketFactoryProvider)rmiSocketFactoryProvider).setClientAuthentication(true);
        }

        return createJrmpExporter(rmiSocketFactoryProvider);
    }
}
