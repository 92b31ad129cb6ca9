package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.Security;
import java.util.concurrent.locks.Lock;

/**
 * Base implementation of an Exporter capable of exporting the given objects on a free port within
 * a specified range.
 * <p>
 * Security parameters are set via a provided RMISocketFactoryProvider.
 *
 */
public abstract class DistcompExporter implements Exporter {
    /** The lock used to protect sections of the code where exports take place. */
    private static final Lock EXPORT_PORT_LOCK;
    /** No export port defined. */
    protected static final int EXPORT_PORT_NOT_SET = -1;

    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;

    static {
        // Remove the Apple security provider if it is installed
        if (Security.getProvider("Apple") != null) {
            // Runs once, when the class loads, before any export can take place.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing Apple security provider");
            Security.removeProvider("Apple");
        }
        // The lock is static, so all exporters in this JVM serialize exports and port
        // registration. ExportConfigInfo keeps the registered port per provider, not per exporter.
        EXPORT_PORT_LOCK = new ReentrantLock();
    }

    /**
     * An Exporter that will export objects on a port in the provided port range.
     *
     * @param minPort Lower value in the port range to export on.
     * @param maxPort Upper value in the port range to export on.
     * @param provider Security type to use when exporting.
     */
    protected DistcompExporter(final int minPort,
                               final int maxPort,
                               final RMISocketFactoryProvider provider) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        fProvider = provider;
    }

    /**
     * Export a remote object on a free port in the range 'minPort' to 'maxPort' incusive.
     * <p>
     * <p>Each port in the range is tried in turn.  If no port works, then
     * a new ExportException is thrown with the last caught
     * ExportException as its cause.
     * </p>
     * <p>Once the object has been exported successfully on port 'N', that port is registered
     * and further calls to this method will attempt to export the object on the same port.
     * </p>
     * {@inheritDoc}
     */
    @Override
    public Remote export(final Remote impl) throws ExportException {
        Remote exportedImpl;
        // Held across reading the registered port and exporting, so two threads cannot both find
        // no port and register different ones. getExportPort and registerExportPort lock again
        // while this lock is held, which relies on the lock being reentrant.
        EXPORT_PORT_LOCK.lock();
        try {
            final int port;
            port = getExportPort();

            // Only the first export searches the range. Later exports reuse the registered port,
            // and a failure there is not retried on other ports.
            if (port == EXPORT_PORT_NOT_SET) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "Exporting " + impl.getClass() + " on free port");
                exportedImpl = exportOnFreePort(impl);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "Exporting " + impl.getClass() + " on export port " + port);
                // Arguments go server then client here. exportOnPortAndRegister swaps them when it
                // calls exportOnPort.
                exportedImpl = exportOnPortAndRegister(impl, port,
                        getRMIServerSocketFactory(),
                        getRMIClientSocketFactory());
            }
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }

        return exportedImpl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean unexport(final boolean force) {
        EXPORT_PORT_LOCK.lock();
        try {
            // If unexportImpl throws IllegalStateException, the port stays registered and finally
            // still releases the lock.
            final boolean unexported = unexportImpl(force);
            if (unexported) {
                // The port is released only when unexport succeeds. A false result keeps it
                // registered, so the next export reuses it.
                unregisterExportPort();
            }
            return unexported;
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExportPort() {
        EXPORT_PORT_LOCK.lock();
        try {
            // EXPORT_PORT_NOT_SET is passed as the value that export() treats as "no port
            // registered yet".
            return ExportConfigInfo.getPort(fProvider, EXPORT_PORT_NOT_SET);
        } finally {
            EXPORT_PORT_LOCK.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExportSecure() {
        return fProvider.isSecure();
    }

    /**
     * Export the given object on the specified port.
     *
     * Sub-classes should override this method with the code necessary to export the specified
     * object on the given port.
     *
     * @param impl The object to export.
     * @param port The port to export on.
     * @param clientSocketFactory The RMIClientSocketFactory to use.
     * @param serverSocketFactory The RMIServerSocketFactory to use.
     *
     * @return A remote stub for the given object.
     *
     * @throws ExportException If the export fails.
     */
    protected abstract Remote exportOnPort(final Remote impl,
                                           final int port,
                                           final RMIClientSocketFactory clientSocketFactory,
                                           final RMIServerSocketFactory serverSocketFactory) throws ExportException;


    /**
     * Unexport the given object.
     *
     * Sub-classes should override this method with the code necessary to unexport the given object.
     *
     * @param force If true then the object is unconditionally unexported otherwise it is only
     * unexported if there are no pending calls into the object.
     *
     * @return True if the object was successfully unexported otherwise false.
     *
     * @throws IllegalStateException If this Exporter did not export the given object. 
     */
    protected abstract boolean unexportImpl(final boolean force);

    /**
     * Given remote objects have been successfully exported on the specified port,
     * give this port back to the manager of the port to be used for successive calls.
     *
     * @param port The port that the object has been successfully exported on.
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
     * Relinquishes the port used by the previous export.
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
     * Export on a free port between min and max inclusive or throw an exception.
     *
     * @param impl the implemenation to export
     * @return a remote stub
     * @throws ExportException if there is no free port
     */
    private Remote exportOnFreePort(final Remote impl) throws ExportException {
        final RMIServerSocketFactory rmiServerSocketFactory = getRMIServerSocketFactory();
        final RMIClientSocketFactory rmiClientSocketFactory = getRMIClientSocketFactory();

        Remote exportedObject = null;
        // If fMinPort is greater than fMaxPort the loop never runs, and null is returned with no
        // exception.
        for (int port = fMinPort; port <= fMaxPort; ++port) {
            try {
                exportedObject = exportOnPortAndRegister(impl, port, rmiServerSocketFactory, rmiClientSocketFactory);
                break;
            } catch (final ExportException e) {
                // For range 5000–5002, failures on 5000 and 5001 are swallowed. A failure on 5002
                // throws, with only that last failure as the cause.
                final boolean exportedOnAllPorts = port == fMaxPort;

                if (exportedOnAllPorts) {
                    throw new ExportException(getFailedToExportMessage(), e);
                } // else we will try the next port
            }
        }

        return exportedObject;
    }

    /**
     * Export this remote object the given port then register this
     * port as the port that all remote objects will be exported on from now on.
     *
     * @param impl the object to export.
     * @param port the port to export on.
     * @param serverSocketFactory the factory for getting the server sockets.
     * @param clientSocketFactory the factory for creating the client sockets.
     * @return A remote stub for the given object.
     * @throws ExportException If the export on the given port fails.
     */
    private Remote exportOnPortAndRegister(final Remote impl,
                                           final int port,
                                           final RMIServerSocketFactory serverSocketFactory,
                                           final RMIClientSocketFactory clientSocketFactory) throws ExportException {
        final Remote exportedObject = exportOnPort(impl, port, clientSocketFactory, serverSocketFactory);
        // Registered only after a successful export, so a port that failed never becomes the
        // shared port. Later exports register the same port again.
        registerExportPort(port);
        return exportedObject;
    }

    /**
     * @return the message to be used if an export fails.
     */
    private String getFailedToExportMessage() {
        final String rangeFormat = "Failed to find a free port between %d and %d to export the object on.";
        final String singleFormat = "Failed to export object on port %d.";
        // With a range of 4000–4000 the message is "Failed to export object on port 4000.";
        // otherwise both bounds are named.
        return fMinPort == fMaxPort ? String.format(singleFormat, fMinPort) : String.format(rangeFormat, fMinPort, fMaxPort);
    }

    /**
     * @return The RMIClientSocketFactory to use for exporting remote objects.
     */
    private RMIClientSocketFactory getRMIClientSocketFactory() {
        return fProvider.getClientSocketFactory();
    }

    /**
     * @return the RMIServerSocketFactory to use for exporting remote objects.
     */
    private RMIServerSocketFactory getRMIServerSocketFactory() {
        return fProvider.getServerSocketFactory();
    }

}
