package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.GeneralSecurityException;

import net.jini.export.Exporter;

/**
 * Abstract <code>Exporter</code> class for all of the Distcomp framework
 * objects.  Defines constants, convenience methods, static methods to set up
 * default RMI socket factories, and abstract methods for binding remote
 * objects.
 * Subclasses must implement protected abstract method exportOnPort().
 *
 */
public abstract class DistcompExporter implements Exporter {

    /** Marks the set port variable as unset */
    protected static final int EXPORT_PORT_NOT_SET = -1;

    /** Flag that represents whether or not we are using secure communication */
    private static Boolean sIsUsingSecureCommunication;

    /** Flag that represents whether or not we are always trusting the server */
    private static Boolean sIsAlwaysTrustingServer;

    /** Minimum port to export with */
    private final int fMinPort;

    /** Maximum port to export with */
    private final int fMaxPort;

    /** The provider of the RMI socket factories to use when exporting an object */
    private RMISocketFactoryProvider fProvider;

    /**
     * Creates with a range of suitable ports. If there is any problem scanning
     * for a free port within the range the exporter will throw an 
     * ExportException.
     * 
     * @param minPort The smallest port number to allow.
     * @param maxPort The highest port number to allow.
     */
    protected DistcompExporter(int minPort, int maxPort) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        // The provider type depends on the secure-communication flag. That flag is cached after
        // its first read, so every later exporter gets the same kind.
        fProvider = getDefaultRMISocketFactoryProvider();
    }

    /**
     * Creates with a range of suitable ports and a SocketFactoryProvider.
     * If there is any problem scanning for a free port within the range the 
     * exporter will throw an ExportException.
     * 
     * @param minPort The smallest port number to allow.
     * @param maxPort The highest port number to allow.
     * @param provider The RMISocketFactoryProvider used to produce the factories
     * used by this exporter.
     */
    protected DistcompExporter(int minPort, int maxPort,
                               RMISocketFactoryProvider provider) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        fProvider = provider;
    }

    /**
     * Implemented by subclasses to export using the given port.
     *
     * @param impl the remote object being exported
     * @param port the port to export on
     * @return the stub for impl
     * @throws ExportException if the operation fails
     */
    protected abstract Remote exportOnPort(Remote impl, int port) throws ExportException;

    /**
     * Sets the port that JRMP object is exported to. If this method is called,
     * then objects that inherit this class will export on this port.
     * 
     * @param port The port to export objects on
     */
    protected void setExportPort(int port) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "DistcompExporter has " +
                               "successfully exported on " + port);
        // The port is stored through static ExportConfigInfo calls. After this, export() in every
        // DistcompExporter sees a set port and stops scanning.
        ExportConfigInfo.setPort(port);
    }

    /**
     * Gets the port that this exporter will attempt to export objects on. If
     * no port has been set, then EXPORT_PORT_NOT_SET will be used.
     * 
     * @return The port that objects will be exported on.
     */
    protected int getExportPort() {
        if (ExportConfigInfo.checkIfPortSet()) {
            return ExportConfigInfo.getPort();
        } else {
            return EXPORT_PORT_NOT_SET;
        }
    }

    /**
     * Exports the given JERI object, returning its stub. If no port has been 
     * set, then it will export the object on any free port in its port range.
     * After exporting the object on a port the exporter will store the port it
     * exported on. If a port has been set, then it will export on that port.
     *
     * @param impl The remote object or activation descriptor to export
     * @throws ExportException If the attempt was unsuccessful.
     */
    public Remote export(Remote impl) throws ExportException {
        // grab the port to export on.
        int exportPort = getExportPort();
        // A free-port scan happens only until some export succeeds. Every export after that goes
        // to the stored port.
        if (exportPort == EXPORT_PORT_NOT_SET) {
            // If one is not set then use any free port.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + impl.getClass() +
                                   " on free port");
            return exportOnFreePort(impl);
        } 
        // Otherwise just export on that one port.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + impl.getClass() +
                                   " on export port " + exportPort);
        // On a fixed port, a failure propagates at once and no other port is tried.
        return exportOnPort(impl, exportPort);
    }

    /**
     * Exports the given JERI object, returning its stub. The search range used 
     * will be from fMinPort to fMaxPort.
     * After exporting the object on a port the exporter will store the port it
     * exported on.
     *
     * @param impl The remote object or activation descriptor to export
     * @throws ExportException If the attempt was unsuccessful.
     */
    private Remote exportOnFreePort(Remote impl) throws ExportException {
        // Start at the minimum port.
        int port = fMinPort;
        // When fMinPort is greater than fMaxPort, the loop never runs and null is returned without
        // an exception.
        Remote stub = null;

        // Ports are tried in ascending order. For example, a range of 5000 to 5002 tries 5000,
        // then 5001, then 5002.
        while (port <= fMaxPort) {
            try {
                stub = exportOnPort(impl, port);
                // The port is recorded only after exportOnPort has succeeded.
                setExportPort(port);
                // We have been able to export on a port, bail out of the loop.
                break;
            } catch (ExportException ex) {
                // We were unable to export on a port. There are a couple
                // reasons why this may have failed.

                if (isCausedBy(ex, IOSecurityException.class)) {
                    // A security failure is not recoverable.
                    throw ex;
                }

                // Security failures have already been rethrown above. On the last port, the final
                // failure is wrapped with a message describing the whole range.
                if (port == fMaxPort) {
                    // We've tried all of the ports down the line to no avail.
                    throw new ExportException(getFailedToExportMessage(), ex);
                }

                // Go ahead and look at the next port.
                port++;
            }
        }
        return stub;
    }

    /**
     * Determines whether the given throwable t is caused by a throwable of type
     * throwableType.
     * 
     * @param t thrown instance
     * @param throwableType type of throwable that is expected to have caused 
     *                      the thrown instance.
     * @return true if the thrown instance is caused by something of type 
     *         throwableType.
     */
   private static boolean isCausedBy(Throwable t, Class<?> throwableType) {
        // This starts from the cause, so t itself is never tested. isAssignableFrom also lets
        // subclasses of throwableType match anywhere in the chain.
        Throwable cause = t.getCause();
        while (cause != null) {
            if (throwableType.isAssignableFrom(cause.getClass())) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    private String getFailedToExportMessage() {
        String failedToExportMultipleMessage = 
                "Failed to find a free port between %d and %d to export the object on.";
        String failedToExportSingleMessage = "Failed to export object on port %d.";
        // A range holding a single port gets the single-port wording.
        if (fMinPort == fMaxPort) {
            return String.format(failedToExportSingleMessage, fMinPort);
        } else {
            return String.format(failedToExportMultipleMessage, fMinPort, fMaxPort);
        }

    }

    /**
     * Gets the flag that marks whether or not secure communication is used.
     */
    public static synchronized boolean isUsingSecureCommunication() {
        // The property is read once, under the class lock; later changes to it are ignored. An
        // unset property gives false, and only "true" in any letter case gives true.
        if (sIsUsingSecureCommunication == null) {
            sIsUsingSecureCommunication =
                Boolean.valueOf(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useSecureCommunication"));
            if (sIsUsingSecureCommunication) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using secure communication.");
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using non-secure communication.");
            }
        }

        return sIsUsingSecureCommunication;
    }

    /**
     * Gets the flag that determines whether or not the server will be trusted. 
     * This only applies if we are using secure communication.
     */
    public static synchronized boolean isAlwaysTrustingServer() {
        // An unset property gives true here. Any value other than "true" in some letter case gives
        // false.
        if (sIsAlwaysTrustingServer == null) {
            /* this defaults to true. */
            sIsAlwaysTrustingServer = Boolean.valueOf(System.getProperty("com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer", "true"));
        }

        return sIsAlwaysTrustingServer;
    }

    /**
     * Gets an instance of RMISocketFactoryProvider depending on whether or
     * not secure communication is being used.
     */
    public static RMISocketFactoryProvider getDefaultRMISocketFactoryProvider() {
        // A new provider is built on each call. The choice follows the cached secure-communication
        // flag.
        return (isUsingSecureCommunication()) ? new SecureRMISocketFactoryProvider() :
                                                new BasicRMISocketFactoryProvider();
    }

    /**
     * Gets an RMIClientSocketFactory from fProvider
     * 
     * @throws GeneralSecurityException
     */
    protected RMIClientSocketFactory getRMIClientSocketFactory() throws GeneralSecurityException {
        return fProvider.getClientSocketFactory();
    }

    /**
     * Gets an RMIServerSocketFactory from fProvider
     */
    protected RMIServerSocketFactory getRMIServerSocketFactory() {
        return fProvider.getServerSocketFactory();
    }
}
