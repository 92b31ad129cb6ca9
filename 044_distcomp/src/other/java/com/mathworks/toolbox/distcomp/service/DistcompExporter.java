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
 * Abstract implementation of the Exporter interface.
 */
public abstract class DistcompExporter implements Exporter {
	/**
	 * Static, so it orders export, port lookup and registration across every exporter in the JVM.
	 * export() calls getExportPort and registerExportPort while already holding it, so it must
	 * allow re-entry.
	 */
	private static final Lock EXPORT_PORT_LOCK;

    /**
     * A constant that denotes that the port has not been set
     */
    protected static final int EXPORT_PORT_NOT_SET = -1;

    private final int fMinPort;
    private final int fMaxPort;
    private final RMISocketFactoryProvider fProvider;
    
    static {
        // Remove the Apple security provider if it is installed.
    	if (Security.getProvider("Apple") != null) {
    		// Runs once, when the class is first loaded and before any export.
    		PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing Apple security provider");
    		Security.removeProvider("Apple");
    	}
    	EXPORT_PORT_LOCK = new ReentrantLock();
    }

    /**
     * Create a new exporter that exports on port numbers between the specified min and max.
     * @param minPort The minimum port number to export on.
     * @param maxPort The maximum port number to export on.
     * @param provider The provider to use for getting client & server socket factories from
     */
    protected DistcompExporter(final int minPort, final int maxPort, final RMISocketFactoryProvider provider) {
        fMinPort = minPort;
        fMaxPort = maxPort;
        fProvider = provider;
    }

    /**
     * @see Exporter#export(java.rmi.Remote)
     */
    public Remote export(final Remote object) throws ExportException {
    	Remote result = null;
    	EXPORT_PORT_LOCK.lock();
    	try {
    		int port = getExportPort();
    		// A port already registered for this provider is reused with no fallback to the range.
    		// A failure there is passed straight to the caller.
    		if (port == EXPORT_PORT_NOT_SET) {
    			PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + object.getClass() + " on free port");
    			result = exportOnFreePort(object);
    		} else {
    			PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Exporting " + object.getClass() + " on export port " + port);
    			result = exportOnPortAndRegister(object, port, getRMIServerSocketFactory(), getRMIClientSocketFactory());
    		}
    	} finally {
    		EXPORT_PORT_LOCK.unlock();
    	}
    	return result;
    }
    
    /**
     * @see Exporter#unexport(boolean)
     */
    public boolean unexport(final boolean force) {
        final boolean unexported = unexportImpl(force);
        // A non-forced unexport that returns false leaves the port registered.
        if (unexported) {
        	unregisterExportPort();
        }
        return unexported;
    }

    /**
     * @see Exporter#getExportPort()
     */
    public int getExportPort() {
    	EXPORT_PORT_LOCK.lock();
    	try {
    		// Passes EXPORT_PORT_NOT_SET (-1) as the default, which export() treats as having no
    		// port to reuse.
    		return ExportConfigInfo.getPort(fProvider, EXPORT_PORT_NOT_SET);
    	} finally {
    		EXPORT_PORT_LOCK.unlock();
    	}
    }
    
    public boolean isExportSecure() {
    	return fProvider.isSecure();
    }
    
    /**
     * Export the specified object to the given port, if that port is already in use then an ExportException should be thrown.
     * @param object The object to export.
     * @param port The port to export on.
     * @param cSocketFactory The client socket factory to use when exporting (may be null). 
     * @param sSocketFactory The server socket factory to use when exporting (may be null). 
     * @return The remote object that is exported.
     * @throws ExportException If there is a problem exporting the object on the port, e.g., the port is already in use.
     */
    protected abstract Remote exportOnPort(final Remote object, final int port, 
    		final RMIClientSocketFactory cSocketFactory, final RMIServerSocketFactory sSocketFactory) throws ExportException;

    /**
     * Unexport the exported object.
     * @param force Whether to force the object to unexport. If this is false then the object may be 
     * busy with some important work and so does not unexport.
     * @return True if the object was successfully unexported.
     */
    protected abstract boolean unexportImpl(final boolean force);

    /**
     * Sub-classes must call this method immediately after exporting to record that export.
     * @param port The port that was successfully exported on.
     */
    protected void registerExportPort(final int port) {
    	PackageInfo.LOGGER.log(DistcompLevel.FOUR, "DistcompExporter has successfully exported on " + port);
    	
    	EXPORT_PORT_LOCK.lock();
    	try {
    		// Recorded per provider, so the next getExportPort for the same provider returns this
    		// port.
    		ExportConfigInfo.register(fProvider, port);
    	} finally {
    		EXPORT_PORT_LOCK.unlock();
    	}
    }

    /**
     * Sub-classes must call this method immediately after unexporting to record that the port is no longer exported on.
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
     * Export the specified object to the first free port between the min and max port specified. If no port is available
     * throw an exception.
     * @param object The object to export.
     * @return The exported remote object.
     * @throws  ExportException If there is a problem or no free port can be found for the export.
     */
    private Remote exportOnFreePort(final Remote object) throws ExportException {
        final RMIServerSocketFactory sSocketFactory = getRMIServerSocketFactory();
        final RMIClientSocketFactory cSocketFactory = getRMIClientSocketFactory();
        
        Remote exportedObject = null;
        // Both bounds are inclusive. For example, min 27350 and max 27352 tries three ports in
        // ascending order.
        for (int port = fMinPort, max = fMaxPort; port <= max; port++) {
            try {
	            exportedObject = exportOnPortAndRegister(object, port, sSocketFactory, cSocketFactory);
	            break;
            } catch (ExportException ee) {
                // There is no port available so throw an exception.
            	if (port == max) {
            		// Only the last port's failure is kept as the cause. Failures on earlier ports
            		// are discarded.
            		throw new ExportException(getFailedToExportMessage(), ee);
            	}
            }
        }
        // If fMinPort is greater than fMaxPort, the loop never runs and null is returned.
        return exportedObject;
    }

    /**
     * Attempt to export on the given port. If successful then record the fact.
     * @param object The object to export.
     * @param port The port to export on.
     * @param sSocketFactory The server socket factory (may be null).
     * @param cSocketFactory The client socket factory (may be null).
     * @throws  ExportException If there is a problem exporting on the given port.
     */
    private Remote exportOnPortAndRegister(final Remote object, final int port, 
    		final RMIServerSocketFactory sSocketFactory, final RMIClientSocketFactory cSocketFactory) throws ExportException {
    	// Registration happens only after exportOnPort returns. A thrown ExportException skips it,
    	// so failed ports are never recorded.
    	Remote exportedObject = exportOnPort(object, port, cSocketFactory, sSocketFactory);
        registerExportPort(port);
    	return exportedObject;
    }

    /**
     * @return The appropriate failed to export message given the min and max port that we tried.
     */
    private String getFailedToExportMessage() {
		final String findFreePortMessage = "Failed to find a free port between %d and %d to export the object on.";
		final String portInUseMessage = "Failed to export object on port %d.";

	    // With a one-port range the message names the single port instead of a range.
	    if (fMinPort == fMaxPort) {
	    	return String.format(portInUseMessage, fMinPort);
	    }
    	return String.format(findFreePortMessage, fMinPort, fMaxPort);
    }

    /** @return The RMIClientSocketFactory to use when exporting. */
    private RMIClientSocketFactory getRMIClientSocketFactory() {
        return fProvider.getClientSocketFactory();
    }

    /** @return The RMIServerSocketFactory to use when exporting. */
    private RMIServerSocketFactory getRMIServerSocketFactory() {
    	return fProvider.getServerSocketFactory();
    }
}
