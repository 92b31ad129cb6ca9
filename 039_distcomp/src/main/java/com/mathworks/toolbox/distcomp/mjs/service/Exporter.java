package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;

/**
 * Handle exporting the service to the outside world.
 */
public interface Exporter extends net.jini.export.Exporter {
    /**
     * Returns the stub that clients use to reach impl.
     */
    public Remote export(Remote impl) throws ExportException;
    /**
     * With force true, unexports even if calls are pending or in progress.
     */
    public boolean unexport(boolean force);

    /**
     * Returns <code>true</code> if this exporter was configured to use
     * secure communication, <code>false</code> otherwise.
     */
    public boolean isExportSecure();
    
    /**
     * Gets the export port - the port clients connect to for an RMI call.
     * @return the export port
     */
    public int getExportPort();
}
