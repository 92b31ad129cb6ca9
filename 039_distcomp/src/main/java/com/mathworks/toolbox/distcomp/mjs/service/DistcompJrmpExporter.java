package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import net.jini.jrmp.JrmpExporter;

/**
 * Used to export Distcomp RMI services using a {@code JrmpExporter}
 * 
 */
class DistcompJrmpExporter extends DistcompExporter {
    /**
     * The {@link JrmpExporter} which is used to perform the exporting and unexporting
     */
    private JrmpExporter fJrmpExporter;

    /**
     * Create an {@code DistcompJrmpExporter}
     * 
     * @param portRangeFrom
     *            The lower inclusive bound of the port range to use when attempting to export remote objects
     * @param portRangeTo
     *            The upper inclusive bound of the port range to use when attempting to export remote objects
     * @param rmiSocketFactoryProvider
     *            Provider of RMI client and server socket factories.
     */
    DistcompJrmpExporter(final int portRangeFrom, final int portRangeTo, final RMISocketFactoryProvider rmiSocketFactoryProvider) {
        super(portRangeFrom, portRangeTo, rmiSocketFactoryProvider);
    }

    /**
     * Uses RMI to export an object, delegating to {@link JrmpExporter}.
     * 
     * @param impl
     *            the object to export
     * @param port
     *            the port to export the object on
     * @param csf
     *            RMIClientSocketFactory to be used to make the socket for the client side
     * @param ssf
     *            RMIServerSocketFactory to be used to listen for an accept on the server side
     * @return the object reference to the exported object
     * @throws ExportException
     *             if the object cannot be exported
     * @throws IllegalStateException
     *             if an object has already been exported by means of this {@link DistcompJrmpExporter}
     */
    @Override
    protected Remote exportOnPort(final Remote impl, final int port, final RMIClientSocketFactory csf, final RMIServerSocketFactory ssf) throws ExportException {
        // One object per instance. IllegalStateException is not an ExportException, so the base
        // class port scan does not catch it and it propagates.
        if (fJrmpExporter != null) {
            throw new IllegalStateException("An object has already been exported from this Exporter.");
        }
        final JrmpExporter jrmpExporter = new JrmpExporter(port, csf, ssf);
        final Remote retval = jrmpExporter.export(impl);
        // The field is set only after a successful export, so a failed port leaves it null and the
        // next port gets a fresh JrmpExporter.
        fJrmpExporter = jrmpExporter;
        return retval;
    }

    /**
     * Unexports the exported object through the {@link JrmpExporter}.
     * 
     * @see JrmpExporter#unexport(boolean)
     * @return true if the object is unexported successfully
     */
    @Override
    protected boolean unexportImpl(final boolean force) {
        // Unexporting before any successful export is a state error.
        if (fJrmpExporter == null) {
            throw new IllegalStateException("Exporter is null");
        }
        // fJrmpExporter is kept after unexporting, so this instance can never export again.
        return fJrmpExporter.unexport(force);
    }
}
