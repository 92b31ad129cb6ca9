/*
 * Pairs a work unit access implementation with an exporter so the implementation can be published
 * and later withdrawn. create obtains the exporter from the factory, and export stores the stub it
 * produces. getStub returns that stub, or null before a successful export, and unexport withdraws
 * it.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.server.ExportException;

public final class WorkUnitAccessProvider <I extends WorkUnitAccessImpl, S extends WorkUnitAccessRemote> {
    
    private WorkUnitAccessProvider(final I workUnitAccess, final Exporter exporter) {
        fWorkUnitAccess = workUnitAccess;
        fExporter = exporter;
    }
    
    public static <I extends WorkUnitAccessImpl, S extends WorkUnitAccessRemote> WorkUnitAccessProvider<I, S> create(final I workUnitAccess, final ExporterFactory exporterFactory) {
        return new WorkUnitAccessProvider<I, S>(workUnitAccess, exporterFactory.createExporter());
    }
    
    public void export() throws ExportException {
        // The cast is unchecked. A failed export throws before the assignment, so fStub keeps its
        // earlier value, and unexport then does nothing.
        fStub = (S) fExporter.export(fWorkUnitAccess);
    }
    
    public S getStub() {
        return fStub;
    }
    
    public void unexport() {
        if (fStub != null) {
            fExporter.unexport(true);
        }
    }
    
    private final I fWorkUnitAccess;
    private final Exporter fExporter;
    private S fStub;
}
