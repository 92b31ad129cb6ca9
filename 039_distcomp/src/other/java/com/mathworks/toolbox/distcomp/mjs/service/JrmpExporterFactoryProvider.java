/*
 * Chooses between a plain and an activatable JRMP exporter, both built by the given
 * ServiceExporterFactory. The activatable one is used only when an ActivationID was supplied and
 * the service configuration asks for activation. Before it is built, the ID and the activation
 * system are passed through a BasicProxyPreparer.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationID;

import net.jini.security.BasicProxyPreparer;

public final class JrmpExporterFactoryProvider implements ExporterFactoryProvider {
    /**
     * Not final because createExporter replaces it with the prepared ID, so later calls prepare
     * that prepared value again.
     */
    private ActivationID fActivationID;
    private final PersistentServiceConfiguration fServiceConfig;
    private final ServiceExporterFactory fExporterFactory;
    
    public JrmpExporterFactoryProvider(final ServiceExporterFactory exporterFactory, final ActivationID id, final PersistentServiceConfiguration serviceConfig) {
        fExporterFactory = exporterFactory;
        fActivationID = id;
        fServiceConfig = serviceConfig;
    }
    
    @Override
    public ExporterFactory getExporterFactory() {
        return fExporterFactory;
    }

    @Override
    public Exporter createExporter() throws ServiceExportException {
        // Either a null ID or a configuration without activation gives the non-activatable
        // exporter and skips preparation.
        if (fActivationID == null || !fServiceConfig.isUsingActivatableExporter()) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Using a non-activatable JRMP service exporter.");
            return fExporterFactory.createExporter();
        }
        try {
            // Prepare the activation ID and the activation system
            // with a BasicProxyPreparer before exporting.
            fActivationID = (ActivationID) new BasicProxyPreparer().prepareProxy(fActivationID);
            new BasicProxyPreparer().prepareProxy(ActivationGroup.getSystem());
        } catch (RemoteException | ActivationException e) {
            // Remote and activation failures during preparation surface as ServiceExportException.
            throw new ServiceExportException(e);
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                "Using an activatable JRMP service exporter with ActivationID: " + fActivationID.toString());
        return fExporterFactory.createExporter(fActivationID);
    }
}
