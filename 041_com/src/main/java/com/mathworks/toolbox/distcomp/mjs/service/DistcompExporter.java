package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.Security;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * An exporter of remote objects which prefers exporting the remote objects on
 * a previously registered port, falling back to the first free port in a
 * configured range.
 * 
 */
public abstract class DistcompExporter implements Exporter {

    static {
        // Runs once when the class loads, so the provider is removed for the whole JVM before any
        // export happens.
        if (Security.getProvider("Apple") != null) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                   "Removing Apple security provider");
            Security.removeProvider("Apple");
        }
    }

    /**
     * A lock for port usage.
     */
    private static final Lock EXPORT_PORT_LOCK = new ReentrantLock();

    /**
     * Port value meaning that no export port has been registered.
     */
    protected static final int EXPORT_PORT_NOT_SET = -1;

    /**
     * The range of ports on which objects may be exported.
     */
    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;

    /**
     * Creates an exporter which exports on ports in the given range.
     *
     * @param minExportPort minimum port for export
     * @param maxExportPort maximum port for export
     * @param provider provides the socket factories
     */
    protected DistcompExporter(final int minExportPort, final int maxExportPort,
                               final RMISocketFactoryProvider provider) {

        fMinPort = minExportPort;
        fMaxPort = maxExportPort;
        fProvider = provider;
    }

    /**
     * Exports the remote object on the registered export port. If no port
     * has been registered, or exporting on it fails, the object is exported
     * on the first free port in the configured range instead.
     */
    @Override
    public Remote export(final Remote objectToExport) throws ExportException {
        // One static lock serves all exporters, so reading the registered port and registering a
        // new one cannot interleave between exporters. getExportPort and registerExportPort take
        // it again while it is held here, so the lock must be reentrant.
        EXPORT_PORT_LOCK.lock();
        try {
            return exportOnExistingOrFreePort(objectToExport);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * Unexports the remote object and, if successful, unregisters the export
     * port.
     */
    @Override
    public boolean unexport(final boolean force) {
        EXPORT_PORT_LOCK.lock();
        try {
            // The port is unregistered only when unexport succeeds; after a failed unexport the
            // port stays registered for the next export.
            final boolean unexported = unexportImpl(force);
            if (unexported) {
                unregisterExportPort();
            }
            return unexported;
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }



    /**
     * Returns the port registered for export for this exporter's
     * {@link RMISocketFactoryProvider}, or {@code EXPORT_PORT_NOT_SET} if
     * there is none.
     * 
     * @see com.mathworks.toolbox.distcomp.mjs.service.Exporter#getExportPort()
     */
    @Override
    public int getExportPort() {
        // Return the port found in the ExportConfigInfo class for
        // the given socket factory.
        EXPORT_PORT_LOCK.lock();
        try {
            // Ports are registered per provider, so exporters sharing a provider reuse each
            // other's port.
            final int port = ExportConfigInfo.getPort(fProvider, EXPORT_PORT_NOT_SET);
            PackageInfo.LOGGER.log(Level.FINE, "Got port: " + port + " for provider: " + fProvider);
            return port;
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * @return whether the socket factory provider is secure.
     */
    @Override
    public boolean isExportSecure() {
        return fProvider.isSecure();
    }

    /**
     * Calls the implementation specific export on port logic.
     *
     * @param toExport the remote object to export
     * @param port to the export on
     * @param clientFactory to use when exporting
     * @param serverFactory to use when exporting
     * @return remote object that was exported
     * @throws ExportException if an error occurs
     */
    protected abstract Remote exportOnPort(Remote toExport, int port,
                                           RMIClientSocketFactory clientFactory,
                                           RMIServerSocketFactory serverFactory) throws ExportException;

    protected abstract boolean unexportImpl(boolean force);

    /**
     * Register the export port so that it can be reused.
     *
     * @param toExport port to use
     */
    protected void registerExportPort(final int toExport) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                               "DistcompExporter has successfully exported on "
                               + toExport);
        EXPORT_PORT_LOCK.lock();
        try {
            ExportConfigInfo.register(fProvider, toExport);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * Removes the registered export port for this exporter's provider.
     */
    protected void unregisterExportPort() {
        EXPORT_PORT_LOCK.lock();
        try {
            ExportConfigInfo.unregister(fProvider);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * Exports to the existing port if possible, else to a free port.
     *
     * @param objectToExport   the remote object to export
     * @return the object exported
     * @throws ExportException if an error occurs
     */
    private Remote exportOnExistingOrFreePort(final Remote objectToExport) throws ExportException {
        final int port = getExportPort();
        Remote unicastServer;
        if (port == EXPORT_PORT_NOT_SET) {

            // No port registered yet; search the range for a free port.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting "
                                                       + objectToExport.getClass()
                                                       + " on free port");
            unicastServer = exportOnFreePort(objectToExport, fMinPort, fMaxPort);
        } else {
            // We have a port which worked before. Use this one.
            try {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting "
                                                           + objectToExport.getClass()
                                                           + " on export port " + port);
                // Only an ExportException triggers the fallback. The search then starts again at
                // fMinPort and may retry this same port.
                unicastServer = exportOnPortAndRegister(objectToExport, port,
                                                        getRMIServerSocketFactory(),
                                                        getRMIClientSocketFactory());

            } catch (final ExportException ee) {
                // The registered port could not be used; fall back to a
                // free port in the range.
                unicastServer = exportOnFreePort(objectToExport, fMinPort, fMaxPort);
            }
        }
        return unicastServer;
    }

    /**
     * Exports the remote object onto a free port starting at minPort and
     * terminating when the port number reaches {@code maxPort}. If this is
     * successful then we will register the port we exported on.
     *
     * @param objectToExport   the remote object to export
     * @param minPort to start attempting to export on
     * @param maxPort to finish attempting to export on
     * @return the object exported
     * @throws ExportException if an error occurs
     */
    private Remote exportOnFreePort(final Remote objectToExport, final int minPort, final int maxPort)
            throws ExportException {

        final RMIServerSocketFactory ssFactory = getRMIServerSocketFactory();
        final RMIClientSocketFactory csFactory = getRMIClientSocketFactory();
        Remote theObject = null;

        // Ports are tried in ascending order and the first success wins; a range of 27350 to 27352
        // allows at most three attempts. If minPort exceeds maxPort no attempt is made and null is
        // returned.
        for (int port = minPort; port <= maxPort; port++) {
            try {
                theObject = exportOnPortAndRegister(objectToExport, port,
                                                    ssFactory, csFactory);

                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Successfully exported + "
                                                           + objectToExport.getClass()
                                                           + " on export port " + port);
                break;
            } catch (final ExportException ee) {
                // Failures on earlier ports are swallowed. Only a failure on maxPort, the last
                // port in the range, raises the error, with that port's exception as the cause.
                final boolean isMinimumPort = (port == maxPort);
                if (isMinimumPort) {
                    throw new DistcompExportException(getFailedToExportMessageID(), ee);
                }
            }
        }
        return theObject;
    }

    /**
     * Export object on the indicated port and register the port number for
     * later re-use.
     * 
     * @param toExport         the remote object to export
     * @param port to export on
     * @param rmiServerSocketFactory
     * @param rmiClientSocketFactory
     * @return the exported object
     * @throws ExportException if unable to export the remote object
     */
    private Remote exportOnPortAndRegister(final Remote toExport, final int port,
                                           final RMIServerSocketFactory rmiServerSocketFactory,
                                           final RMIClientSocketFactory rmiClientSocketFactory)
            throws ExportException {
        // The port is registered only after a successful export, so a port that failed is never
        // recorded.
        final Remote su = exportOnPort(toExport, port,
                                       rmiClientSocketFactory, rmiServerSocketFactory);
        registerExportPort(port);
        return su;
    }

    /**
     * Retrieve the correct message ID.
     *
     * @return the correct message ID
     */
    private BaseMsgID getFailedToExportMessageID() {
        final BaseMsgID msgID;
        // A one-port range reports that port; a wider range reports both bounds.
        if (fMinPort == fMaxPort) {
            msgID = new mjs.FailedToExportObjectOnPort(fMinPort);
        } else {
            msgID = new mjs.FailedToFindPortToExportObject(fMinPort, fMaxPort);
        }
        return msgID;
    }

    /**
     *
     * @return the concrete client socket factory
     */
    private RMIClientSocketFactory getRMIClientSocketFactory() {
        return fProvider.getClientSocketFactory();
    }

    /**
     *
     * @return the concrete server socket factory.
     */
    private RMIServerSocketFactory getRMIServerSocketFactory() {
        return fProvider.getServerSocketFactory();
    }
}
