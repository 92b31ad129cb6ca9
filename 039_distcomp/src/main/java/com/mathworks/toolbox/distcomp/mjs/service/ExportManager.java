package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.server.ExportException;
import java.util.Arrays;

import net.jini.id.Uuid;

/**
 * Exports one service and keeps its exporter and stub. The exporter provider must be set before
 * export(), and the service ID before getServiceID() or destroyForUnitTests().
 */
public abstract class ExportManager<P extends DistcompServiceProxy, S extends DistcompService>   {
    private PersistentServiceID  fPersistentServiceID;
    private ExporterFactoryProvider fExporterFactoryProvider;
    private int[]                fSupportedVersions;
    private Exporter             fExporter;
    private S        fStub;  // Built in export() method
    private P        fProxy; // Registered via registerProxy()
    
    public void setServiceID(final PersistentServiceID serviceID) {
        fPersistentServiceID = serviceID;
    }
    
    public Uuid getServiceID() {
        return fPersistentServiceID.getServiceID();
    }
    
    public void setExporterFactoryProvider(final ExporterFactoryProvider provider) {
        fExporterFactoryProvider = provider;
    }
    
    public ExporterFactoryProvider getExporterFactoryProvider() {
        return fExporterFactoryProvider;
    }
    
    public int[] getSupportedVersions() {
        // Throws NullPointerException if registerSupportedVersions has not been called. Callers
        // get a copy.
        return Arrays.copyOf(fSupportedVersions, fSupportedVersions.length);
    }
    
    public void registerSupportedVersions(final int[] versions) {
        fSupportedVersions = Arrays.copyOf(versions, versions.length);
    }
        
    /**
     * Export the specified service implementation.
     *
     *
     * @param impl Service implementation to be exported.
     *
     * @throws NetworkConfigException if the service could not be exported
     * on its port.
     * @throws ServiceExportException 
     * if the exporter for this service could not be created.
     */
    public void export(DistcompServiceImpl impl)
    throws NetworkConfigException, ServiceExportException {
        // Get the provider of exporters.
        ExporterFactoryProvider exporterFactory = getExporterFactoryProvider();

        // Only ExportException is reported as an unavailable port. A ServiceExportException from
        // createExporter passes through unchanged.
        try {
            // Create the appropriate service exporter, and export the service using it.
            this.fExporter = exporterFactory.createExporter();
            // The cast is unchecked beyond the DistcompService bound, so a stub of the wrong
            // subtype fails only where it is used as S.
            this.fStub = (S)this.fExporter.export(impl);

            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Successfully exported " + impl.serviceTypeForPrinting() +
                    " service on port " + fExporter.getExportPort());
        } catch (ExportException e) {
            /*
             * Report the failure as the port being unavailable.
             */
            throw new NetworkConfigException(new PortUnavailableException(e));

        }
    }
    
    public S getStub() {
        return fStub;
    }
    
    public int getExportPort() {
        // Valid only after a successful export(). Before that fExporter is null.
        return fExporter.getExportPort();
    }
    
    public void registerProxy(P proxy) {
        // A manager takes one proxy. This is enforced only when assertions are enabled.
        assert this.fProxy == null;
        this.fProxy = proxy;
    }
    
    public P getProxy() {
        return this.fProxy;
    }
    
    /**
     * This method destroys the service by unexporting the service
     * and then destroying the persistent service ID.
     */
    public void destroyForUnitTests() {
        // Forced, so the object is unexported even with calls in progress, before the persistent
        // ID is destroyed.
        this.fExporter.unexport(true);

        this.fPersistentServiceID.destroy();
    }
    
}
