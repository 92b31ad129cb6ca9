package com.mathworks.toolbox.distcomp.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.security.GeneralSecurityException;

import net.jini.export.Exporter;
import net.jini.jrmp.JrmpExporter;

/**
 * An <code>Exporter</code> that allows the exporting of objects via RMI.
 *
 */
class DistcompJrmpExporter extends DistcompExporter {

    /**
     * This is set only after a successful export. It makes each instance export at most one
     * object.
     */
    private Exporter fExporter;

    /**
     * Creates with a range of suitable ports.
     * @param min The smallest port number to allow.
     * @param max The highest port number to allow.
     */
    DistcompJrmpExporter(int min, int max) {
        super(min, max);
    }

    /**
     * Creates with a range of suitable ports, and the given factory.
     * @param min The smallest port number to allow.
     * @param max The highest port number to allow.
     * @param provider The RMISocketFactoryProvider used to build our factories.
     */
    DistcompJrmpExporter(int min, int max, RMISocketFactoryProvider provider) {
        super(min, max, provider);
    }

    protected Remote exportOnPort(Remote impl, int port) throws ExportException {
        // IllegalStateException is not an ExportException, so a free-port scan does not catch it
        // and stops at once.
        if (fExporter != null) {
            throw new IllegalStateException("An object has already been "+
                                            "exported from this Exporter.");
        }
        Exporter tempExporter;
        try {
            // The provider builds fresh socket factories on each attempt. Wrapping
            // GeneralSecurityException in ExportException lets a free-port scan move on to the
            // next port, unless an IOSecurityException sits in the cause chain.
            tempExporter = new JrmpExporter(port, getRMIClientSocketFactory(), getRMIServerSocketFactory());
        } catch (GeneralSecurityException ex) {
            throw new ExportException("Failed to export service", ex);
        }
        Remote result = tempExporter.export(impl);
        // If export throws, fExporter stays null, so the same instance can try the next port.
        fExporter = tempExporter;
        return result;
    }

    public boolean unexport(boolean wait) {
        // Calling unexport before any successful export throws instead of returning false.
        if (fExporter == null) {
            throw new IllegalStateException("Exporter is null");
        }
        return fExporter.unexport(wait);
    }
}
