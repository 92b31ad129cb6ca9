/*
 * Builds job manager export managers for one of two transports: JRMP or PeerRMI. Each factory
 * method starts from an empty manager, derives a persistent service ID from the service
 * configuration and a transport-specific compatibility name, and wraps the given exporter factory
 * in a matching provider. It then sets both the ID and the provider before returning the manager.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.ExportManager;
import com.mathworks.toolbox.distcomp.mjs.service.JrmpExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceID;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;

import java.rmi.activation.ActivationID;

final class JobManagerExportManager extends ExportManager<JobManagerProxy, JobManager> {

    static JobManagerExportManager createJrmpExportManager(ServiceExporterFactory serviceExporterFactory,
                                                           ActivationID activationID,
                                                           PersistentServiceConfiguration persistentServiceConfiguration) throws DistcompException {
        JobManagerExportManager ret = new JobManagerExportManager();
        // The JRMP compatibility name makes this ID different from the PeerRMI one built from the
        // same configuration.
        PersistentServiceID serviceID = PersistentServiceID.createPersistentServiceID(persistentServiceConfiguration,
                                                                                      ServiceCompatibilityType.JRMPSERVICENAME);
        // The provider also gets the activation ID and the configuration.
        JrmpExporterFactoryProvider exporterFactoryProvider =
                new JrmpExporterFactoryProvider(serviceExporterFactory, activationID, persistentServiceConfiguration);
        ret.setServiceID(serviceID);
        ret.setExporterFactoryProvider(exporterFactoryProvider);
        return ret;
    }

    /**
     * The PeerRMI path takes no activation ID; the configuration is used only for the service ID.
     */
    static JobManagerExportManager createPeerRmiExportManager(PeerRmiExporterFactory serviceExporterFactory,
                                                              PersistentServiceConfiguration persistentServiceConfiguration) throws DistcompException {
        JobManagerExportManager ret = new JobManagerExportManager();
        PersistentServiceID serviceID = PersistentServiceID.createPersistentServiceID(persistentServiceConfiguration,
                                                                                      ServiceCompatibilityType.PEERRMISERVICENAME);
        // The provider wraps the given PeerRMI exporter factory and is given nothing else.
        PeerRmiExporterFactoryProvider exporterFactoryProvider =
                new PeerRmiExporterFactoryProvider(serviceExporterFactory);
        ret.setServiceID(serviceID);
        ret.setExporterFactoryProvider(exporterFactoryProvider);
        return ret;
    }
}
