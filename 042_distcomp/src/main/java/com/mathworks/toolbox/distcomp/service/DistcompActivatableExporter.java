package com.mathworks.toolbox.distcomp.service;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Exports Activatable Remote Objects using a security type specified by the
 * provided RMISocketFactoryProvider.
 *
 */
class DistcompActivatableExporter extends DistcompExporter {

    private final ActivationID fActivationID;
    /**
     * The impl from the last successful export. unexportImpl needs it and throws if no export has
     * succeeded yet.
     */
    private Remote fExportedImpl;

    /**
     * An Exporter that will export Activatable Remote Objects on the provided port range.
     *
     * @param id ActivationID for this activatable Exporter.
     * @param minPort Lower value in the port range to export on.
     * @param maxPort Upper value in the port range to export on.
     * @param provider Socket factory provider to use when exporting.
     */
    public DistcompActivatableExporter(final ActivationID id,
                                       final int minPort,
                                       final int maxPort,
                                       final RMISocketFactoryProvider provider) {
        super(minPort, maxPort, provider);
        fActivationID = id;
    }

    @Override
    protected Remote exportOnPort(final Remote impl,
                                  final int port,
                                  final RMIClientSocketFactory clientSocketFactory,
                                  final RMIServerSocketFactory serverSocketFactory) throws ExportException {
        Remote exported;
        try {
            exported = Activatable.exportObject(impl, fActivationID, port, clientSocketFactory, serverSocketFactory);
            // Set only after exportObject succeeds, so a failed attempt on one port leaves the
            // previous value in place.
            fExportedImpl = impl;
        } catch (RemoteException e) {
            // Wrapped as ExportException so that the free-port search in DistcompExporter moves on
            // to the next port.
            throw new ExportException("Failed to export Activatable object on port", e);
        }
        return exported;
    }

    @Override
    protected boolean unexportImpl(final boolean force) {
        if (fExportedImpl == null) {
            throw new IllegalStateException("Object has not been exported with this Exporter");
        }

        boolean unexported;
        try {
            unexported = Activatable.unexportObject(fExportedImpl, force);
        } catch (NoSuchObjectException e) {
            // Mapped to IllegalStateException, as the unexportImpl contract specifies.
            throw new IllegalStateException("Object has not been exported with this Exporter", e);
        }
        return unexported;
    }
}
