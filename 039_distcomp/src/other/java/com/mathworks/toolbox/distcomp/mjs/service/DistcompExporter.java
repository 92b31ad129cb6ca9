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

/**
 * Base implementation of Exporter for Distcomp. Exporters are used to create remotely
 * accessible objects. The ports used are taken from a configured range and the socket
 * factories come from an {@link RMISocketFactoryProvider}.
 */
public abstract class DistcompExporter implements Exporter {
    /**
     * This static variable is used across several subclasses. During 'export' it is used to ensure that
     * two ports are not assigned to the same exported object. During 'unexport' it is used to avoid race
     * conditions on state deallocation.
     */
    private static final Lock EXPORT_PORT_LOCK;

    static {
        // Runs once when the class loads, before any export. Security providers are JVM-wide, so
        // this affects every later security lookup in the process.
        if (Security.getProvider("Apple") != null) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing Apple security provider");
            Security.removeProvider("Apple");
        }
        // One lock is shared by all exporter instances and subclasses. export holds it while
        // getExportPort and registerExportPort take it again on the same thread, so it must be
        // reentrant.
        EXPORT_PORT_LOCK = new ReentrantLock();
    }

    /**
     * Indicates that no export port is registered.
     * 
     **/
    protected static final int EXPORT_PORT_NOT_SET = -1;

    /**
     * The lowest port value that this DistcompExporter should be exported on, inclusive
     */
    private final int fMinPort;

    /**
     * The highest port value that this DistcompExporter should be exported on, inclusive
     */
    private final int fMaxPort;

    /**
     * Provider of client and server socket factories for RMI
     */
    private final RMISocketFactoryProvider fProvider;

    /**
     * Create a DistcompExporter capable of export remote objects. The ports used exported remote objects
     * should be in the range [minPort, maxPort].
     * 
     * @param minPort
     *            The lowest port value to export on
     * @param maxPort
     *            The highest port value to export on
     * @param rmiSocketFactoryProvider
     *            Provider of RMI client and server socket factories.
     */
    protected DistcompExporter(final int minPort, final int maxPort, final RMISocketFactoryProvider rmiSocketFactoryProvider) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        fProvider = rmiSocketFactoryProvider;
    }

    @Override
    public Remote export(final Remote remote) throws ExportException {
        EXPORT_PORT_LOCK.lock();
        try {
            // The port is looked up by socket factory provider, so exporters that share a provider
            // reuse the port first registered for it.
            final int exportPort = getExportPort();
            if (exportPort == EXPORT_PORT_NOT_SET) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + remote.getClass() + " on free port");
                return exportOnFreePort(remote);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + remote.getClass() + " on export port " + exportPort);
                // A registered port is used without falling back to the range, so a failure here
                // propagates directly. Note the server-then-client argument order of
                // exportOnPortAndRegister.
                return exportOnPortAndRegister(remote, exportPort, getRMIServerSocketFactory(), getRMIClientSocketFactory());
            }
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    @Override
    public boolean unexport(final boolean force) {
        EXPORT_PORT_LOCK.lock(); // Don't change state while exporting
        try {
            final boolean unexportSuccessful = unexportImpl(force);
            // The port stays registered if unexport fails or returns false.
            if (unexportSuccessful) {
                unregisterExportPort();
            }
            return unexportSuccessful;
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    @Override
    public int getExportPort() {
        EXPORT_PORT_LOCK.lock();
        try {
            return ExportConfigInfo.getPort(fProvider, EXPORT_PORT_NOT_SET);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * Indicates if this Exporter is exporting secure Remote objects or not.
     * 
     * @return true if this Exporter is exporting secure Remote objects
     */
    public boolean isExportSecure() {
        return fProvider.isSecure();
    }

    /**
     * Template method used to export object impl through some Exporter implementation using the port specified
     * by the 'port' parameter.
     * 
     * @param impl
     *            the object to export
     * @param port
     *            the port to export the object on
     * @param clientFactory
     *            RMIClientSocketFactory to be used to make the socket for the client side
     * @param serverFactory
     *            RMIServerSocketFactory to be used to listen for an accept on the server side
     * @return the object reference to the exported object
     * @throws ExportException
     *             if this Remote object can't be exported
     */
    protected abstract Remote exportOnPort(Remote impl, final int port, final RMIClientSocketFactory clientFactory, final RMIServerSocketFactory serverFactory)
            throws ExportException;

    /**
     * Template method used to unexport the impl object.
     * 
     * @param force
     *            consult {@link java.rmi.server.UnicastRemoteObject#unexportObject}
     * @return result of unexporting
     */

    protected abstract boolean unexportImpl(final boolean force);

    /**
     * Register the port to export distcomp object.
     */
    protected void registerExportPort(final int port) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "DistcompExporter has successfully exported on " + port);
        EXPORT_PORT_LOCK.lock();
        try {
            ExportConfigInfo.register(fProvider, port);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * Unregister the port to export distcomp object.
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
     * This method traverses the range of ports specified for this DistcompExporter requesting
     * that they export 'remote'.
     * <p>
     * The first attempt will try to export 'remote' onto port 'm'. If the export fails then
     * the export is retried using port 'm+1', and so on. If {@code remote} cannot be exported
     * on the last port of the range an {@code ExportException} is thrown.
     * <p>
     * If, at any time, the above procedure exports 'remote' onto a particular port, then that
     * port is registered with ExportConfigInfo so that future exports will use this port.
     * 
     * @param remote
     *            The Remote object to export
     * @return The RemoteStub of the Remote object
     * @throws ExportException
     *             if 'remote' cannot be exported
     */
    private Remote exportOnFreePort(final Remote remote) throws ExportException {
        final RMIServerSocketFactory serverSocketFactory = getRMIServerSocketFactory();
        final RMIClientSocketFactory clientSocketFactory = getRMIClientSocketFactory();
        Remote stub = null;
        // Both ends of the range are inclusive. For 5000..5002 the ports 5000, 5001 and 5002 are
        // tried in order.
        for (int port = fMinPort; port <= fMaxPort; ++port) {
            try {
                stub = exportOnPortAndRegister(remote, port, serverSocketFactory, clientSocketFactory);
                break;
            } catch (final ExportException e) {
                // Failures on earlier ports are silently skipped. Only a failure on the last port
                // is reported, and its exception is the cause.
                if (port == fMaxPort) {
                    throw new DistcompExportException(getFailedToExportMessageID(), e);
                }
            }
        }
        return stub;
    }

    /**
     * Export {@code impl} on the given port. Register the port on successful export.
     * 
     * @param impl
     * @param port
     * @param serverSocketFactory
     * @param clientSocketFactory
     * @return The RemoteStub of the Remote object
     * @throws ExportException
     */
    private Remote exportOnPortAndRegister(final Remote impl, final int port, final RMIServerSocketFactory serverSocketFactory, final RMIClientSocketFactory clientSocketFactory)
            throws ExportException {
        // exportOnPort takes the client factory before the server factory, the reverse of this
        // method's own parameter order.
        final Remote stub = exportOnPort(impl, port, clientSocketFactory, serverSocketFactory);
        // The port is registered only after a successful export, so a failed port is never
        // recorded.
        registerExportPort(port);
        return stub;
    }

    /**
     * Helper method; get the message ID for the correct message for export failure.
     * 
     * @return exception message ID
     */
    private BaseMsgID getFailedToExportMessageID() {
        // A one-port range gets a message naming that port; a wider range gets a message naming
        // both bounds.
        if (fMinPort == fMaxPort) {
            return new mjs.FailedToExportObjectOnPort(fMinPort);
        } else {
            return new mjs.FailedToFindPortToExportObject(fMinPort, fMaxPort);
        }
    }

    /**
     * Get the RMIClientSocketFactory that will produce RMISockets for Exported objects.
     * 
     * @return the provider's RMIClientSocketFactory
     */
    private RMIClientSocketFactory getRMIClientSocketFactory() {
        return fProvider.getClientSocketFactory();
    }

    /**
     * Get the RMIServerSocketFactory that creates server sockets for accepting incoming connections to Exported
     * objects.
     * 
     * @return the provider's RMIServerSocketFactory
     */
    private RMIServerSocketFactory getRMIServerSocketFactory() {
        return fProvider.getServerSocketFactory();
    }

}
