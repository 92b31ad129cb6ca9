/*
 * Chooses how a service is exported over JRMP. When an activation ID was supplied and the service
 * configuration asks for an activatable exporter, it prepares that ID and the activation system
 * proxy and asks the wrapped factory for an activatable exporter; otherwise it asks the factory
 * for a plain one.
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

    private final ServiceExporterFactory fExporterFactory;
    private final DistcompServiceConfiguration fServiceConfig;

    /**
     * Not final because createExporter replaces it with the prepared proxy, so each later call
     * prepares the previous result again.
     */
    private ActivationID fActivationID;

    public JrmpExporterFactoryProvider(final ServiceExporterFactory exporterFactory,
                                       final ActivationID activationID,
                                       final DistcompServiceConfiguration serviceConfig) {
        fExporterFactory = exporterFactory;
        fActivationID = activationID;
        fServiceConfig = serviceConfig;
    }

    public ExporterFactory getExporterFactory() {
        return fExporterFactory;
    }

    public Exporter createExporter() throws ServiceExportException {
        final Exporter serviceExporter;
        // If MJS is not running under activation group, ActivationID will be null.
        // Otherwise prepare the ActivationID and the activation system proxies.
        if(fActivationID != null && fServiceConfig.isUsingActivatableExporter()) {
            try {
                // The ID and the activation system proxy both go through BasicProxyPreparer, but
                // the prepared system proxy is not kept; a RemoteException or ActivationException
                // from either step becomes a ServiceExportException.
                fActivationID = (ActivationID) (new BasicProxyPreparer()).prepareProxy(fActivationID);
                (new BasicProxyPreparer()).prepareProxy(ActivationGroup.getSystem());
            } catch(RemoteException | ActivationException e) {
                throw new ServiceExportException(e);
            }
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Using an activatable JRMP service exporter with ActivationID: " + fActivationID.toString());
            serviceExporter = fExporterFactory.createExporter(fActivationID);
        } else {
              PackageInfo.LOGGER.log(DistcompLevel.TWO, "Using a non-activatable JRMP service exporter.");
            // This branch also runs when an ID exists but the configuration turns off the
            // activatable exporter.
            serviceExporter = fExporterFactory.createExporter();
        }
        return serviceExporter;
    }
}
