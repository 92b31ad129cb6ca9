/*
 * Builds peer RMI exporters that all share one runtime, instance, client output group factory,
 * property set and export port, each fixed at construction. Export security is reported from the
 * shared runtime. Factories compare and hash by their collaborators.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import org.jetbrains.annotations.NotNull;

public class PeerRmiExporterFactory implements ExporterFactory {
    private final Instance fInstance;
    private final PeerRmiRuntime fPeerRmiRuntime;
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    private final PeerRmiExporterProperties fProperties;
    private final int fExportPort;

    /**
     * equals and hashCode call methods on the instance, output group factory, runtime and
     * properties, so none of these may be null.
     */
    public PeerRmiExporterFactory( @NotNull PeerRmiRuntime peerRmiRuntime,
                                   Instance instance,
                                   ClientOutputGroupFactory clientOutputGroupFactory,
                                   PeerRmiExporterProperties properties,
                                   int exportPort) {
        fPeerRmiRuntime = peerRmiRuntime;
        fInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fProperties = properties;
        fExportPort = exportPort;
    }

    public PeerRmiExporterFactory( PeerRmiRuntime peerRmiRuntime,
                                   Instance instance,
                                   ClientOutputGroupFactory clientOutputGroupFactory,
                                   int exportPort) {
        fPeerRmiRuntime = peerRmiRuntime;
        fInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        // Without explicit properties, a default-constructed PeerRmiExporterProperties is used.
        fProperties = new PeerRmiExporterProperties();
        fExportPort = exportPort;
    }
    
    @Override
    public Exporter createExporter() {
        // Each call returns a new exporter, and the factory itself keeps no reference to it.
        return new PeerRmiExporter( fPeerRmiRuntime, fInstance, fClientOutputGroupFactory, fProperties, fExportPort );
    }
    
    @Override
    public boolean isExportSecure() {
        // The answer comes from the shared runtime, not from any exporter created here.
        return fPeerRmiRuntime.isSecure();
    }

    @Override
    public String toString() {
        return "PeerRmiExporterFactory{" +
                "fInstance=" + fInstance +
                ", fPeerRmiRuntime=" + fPeerRmiRuntime +
                ", fClientOutputGroupFactory=" + fClientOutputGroupFactory +
                ", fProperties=" + fProperties +
                '}';
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // Requires exactly the same class, so a subclass instance never equals a base factory;
        // after that, each collaborator is checked with its own equals.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        PeerRmiExporterFactory that = (PeerRmiExporterFactory)o;

        if ( !fClientOutputGroupFactory.equals( that.fClientOutputGroupFactory ) ) {
            return false;
        }
        if ( !fInstance.equals( that.fInstance ) ) {
            return false;
        }
        if ( !fPeerRmiRuntime.equals( that.fPeerRmiRuntime ) ) {
            return false;
        }
        if ( !fProperties.equals( that.fProperties ) ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based combination over the same four fields that equals checks, so
        // equal factories yield equal hashes. For example, with field hashes 1, 2, 3 and 4 in this
        // order, the result is ((1*31+2)*31+3)*31+4 = 31810.
        int result = fInstance.hashCode();
        result = 31 * result + fClientOutputGroupFactory.hashCode();
        result = 31 * result + fPeerRmiRuntime.hashCode();
        result = 31 * result + fProperties.hashCode();
        return result;
    }
}
