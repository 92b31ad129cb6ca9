/*
 * Builds PeerRmiExporter instances that all share the runtime, instance, client output group
 * factory, properties and export port given at construction. Each createExporter call returns a
 * new exporter. A PeerRmiExporter accepts only one export, so each object to export needs its own
 * call. equals and hashCode compare the runtime, instance, client output group factory and
 * properties.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import org.jetbrains.annotations.NotNull;

/**
 * A factory which produces {@link Exporter} implementations for the Peer RMI
 * implementation.
 *
 */
public class PeerRmiExporterFactory implements ExporterFactory {
    private final Instance fInstance;
    private final PeerRmiRuntime fPeerRmiRuntime;
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    private final PeerRmiExporterProperties fProperties;
    private final int fExportPort;

    public PeerRmiExporterFactory(final @NotNull PeerRmiRuntime peerRmiRuntime,
            final Instance instance,
            final ClientOutputGroupFactory clientOutputGroupFactory,
            final PeerRmiExporterProperties properties,
            final int exportPort) {
        fPeerRmiRuntime = peerRmiRuntime;
        fInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fProperties = properties;
        fExportPort = exportPort;
    }

    public PeerRmiExporterFactory(final PeerRmiRuntime peerRmiRuntime,
            final Instance instance,
            final ClientOutputGroupFactory clientOutputGroupFactory,
            final int exportPort) {
        fPeerRmiRuntime = peerRmiRuntime;
        fInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        // Without explicit properties the defaults apply, with method call timeouts enabled at
        // 30000 milliseconds.
        fProperties = new PeerRmiExporterProperties();
        fExportPort = exportPort;
    }

    @Override
    public Exporter createExporter() {
        // The properties object is passed by reference, so changing it after construction affects
        // exporters created later and the proxies they build in getInvocationHandler.
        return new PeerRmiExporter(fPeerRmiRuntime, fInstance, fClientOutputGroupFactory,
                fProperties, fExportPort);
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
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final PeerRmiExporterFactory that = (PeerRmiExporterFactory)o;

        // Each field is dereferenced directly, so comparing factories assumes none of the four
        // compared fields is null.
        if (!fClientOutputGroupFactory.equals(that.fClientOutputGroupFactory)) { return false; }
        if (!fInstance.equals(that.fInstance)) { return false; }
        if (!fPeerRmiRuntime.equals(that.fPeerRmiRuntime)) { return false; }
        if (!fProperties.equals(that.fProperties)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so factories that are equal also
        // have equal hash codes.
        int result = fInstance.hashCode();
        result = 31 * result + fClientOutputGroupFactory.hashCode();
        result = 31 * result + fPeerRmiRuntime.hashCode();
        result = 31 * result + fProperties.hashCode();
        return result;
    }
}
