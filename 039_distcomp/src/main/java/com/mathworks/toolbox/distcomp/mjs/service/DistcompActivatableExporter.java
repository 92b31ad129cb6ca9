package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Used to export Distcomp RMI services using the RMI activation system daemon
 * (rmid). The export and unexport are performed through {@link Activatable}.
 */
class DistcompActivatableExporter extends DistcompExporter {

    /**
     * The ActivationID of this exported Remote object.
     */
    private final ActivationID fActivationID;

    /**
     * Internal reference to the object that is exported.
     */
    private Remote fExportedImpl;

    /**
     * Create an Exporter that is responsible for exporting a single Remote
     * object using activation. This means that the exported Remote object may
     * contain RemoteRef's to this object and clients may use these references
     * to invoke methods in the exported Remote object even when that Remote
     * object is not resident in the current VM - the RMI Activation
     * daemon (rmid) will manage the activation of this object to ensure that it
     * is resident before it is used via the client RemoteRef's.
     * 
     * @param activationID
     *            The ActivationID of the Remote object to be exported
     * @param portRangeFrom
     *            The lower inclusive bound of the port range to use when
     *            attempting to export Remote objects
     * @param portRangeTo
     *            The upper inclusive bound of the port range to use when
     *            attempting to export Remote objects
     * @param rmiSocketFactoryProvider
     *            Provider of RMI client and server socket factories.
     */
    DistcompActivatableExporter(final ActivationID activationID, final int portRangeFrom, final int portRangeTo, final RMISocketFactoryProvider rmiSocketFactoryProvider) {
        super(portRangeFrom, portRangeTo, rmiSocketFactoryProvider);

        fActivationID = activationID;
    }

    /**
     * Overridden to support remote object activation.
     * 
     * @param remote
     *            the object to be exported
     * @param port
     *            the TCP port to export the object to
     * @param clientFactory
     *            RMIClientSocketFactory to be used to make the socket for the
     *            client side
     * @param serverFactory
     *            RMIServerSocketFactory to be used to listen for an accept on
     *            the server side
     * @return a Remote Stub type representing the exported remote object
     * @throws ExportException
     *             if this remote object cannot be exported to anything
     */
    @Override
    protected Remote exportOnPort(final Remote remote, final int port, final RMIClientSocketFactory clientFactory, final RMIServerSocketFactory serverFactory)
            throws ExportException {
        try {
            // fExportedImpl is set only after a successful export, so a failure on one port leaves
            // this exporter free to try the next port.
            final Remote retval = Activatable.exportObject(remote, fActivationID, port, clientFactory, serverFactory);
            fExportedImpl = remote;
            return retval;
        } catch (final RemoteException e) {
            // DistcompExportException is an ExportException, so the base class port scan catches
            // it and moves on to the next port.
            throw new DistcompExportException(new mjs.ExportObjectFailed(), e);
        }
    }

    /**
     * Unexports the previously exported Remote object.
     * 
     * @param force
     *            whether to unexport even if there are pending or in-progress calls
     * @return true if the object is unexported successfully
     * @throws IllegalStateException
     *             if no object has been exported with this Exporter
     */
    @Override
    protected boolean unexportImpl(final boolean force) {
        // Calling unexport before any successful export is a state error, not a false return.
        if (fExportedImpl == null) {
            throw new IllegalStateException("Object has not been exported with this Exporter");
        }

        try {
            // fExportedImpl is kept after unexporting, so a second unexport reaches
            // Activatable.unexportObject. There NoSuchObjectException is turned into
            // IllegalStateException.
            return Activatable.unexportObject(fExportedImpl, force);
        } catch (final NoSuchObjectException e) {
            throw new IllegalStateException("Object has not been exported with this Exporter", e);
        }
    }
}
