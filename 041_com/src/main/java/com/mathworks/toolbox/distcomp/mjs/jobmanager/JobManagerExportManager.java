/*
 * Builds JobManagerExportManager instances preconfigured for either a JRMP or a peer RMI
 * transport. Each factory method derives a persistent service ID from the configuration using that
 * transport's compatibility name. It then wraps the given exporter factory in the matching
 * provider and installs both on a new manager. Neither method exports anything; the returned
 * manager relies on the ExportManager base for that.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.ExportManager;
import com.mathworks.toolbox.distcomp.mjs.service.JrmpExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceID;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;

import java.rmi.activation.ActivationID;

final class JobManagerExportManager extends ExportManager<JobManagerProxy, JobManager> {
    static JobManagerExportManager createJrmpExportManager(ServiceExporterFactory serviceExporterFactory, ActivationID activationID, DistcompServiceConfiguration configuration) throws DistcompException {
        final JobManagerExportManager exportManager = new JobManagerExportManager();
        // Uses the JRMP compatibility name; createPeerRmiExportManager uses PEERRMISERVICENAME
        // instead.
        final PersistentServiceID persistentServiceID = PersistentServiceID.createPersistentServiceID(configuration, ServiceCompatibilityType.JRMPSERVICENAME);
        // Unlike the peer RMI provider, the JRMP provider also receives the activation ID and
        // configuration.
        JrmpExporterFactoryProvider exporterFactoryProvider = new JrmpExporterFactoryProvider(serviceExporterFactory, activationID, configuration);
        exportManager.setServiceID(persistentServiceID);
        exportManager.setExporterFactoryProvider(exporterFactoryProvider);
        return exportManager;
    }

    static JobManagerExportManager createPeerRmiExportManager(final PeerRmiExporterFactory peerRmiExporterFactory, DistcompServiceConfiguration configuration) throws DistcompException {
        final JobManagerExportManager exportManager = new JobManagerExportManager();
        final PersistentServiceID persistentServiceID = PersistentServiceID.createPersistentServiceID(configuration, ServiceCompatibilityType.PEERRMISERVICENAME);
        // Needs only the peer RMI exporter factory; the configuration is used for the service ID
        // alone.
        PeerRmiExporterFactoryProvider exporterFactoryProvider = new PeerRmiExporterFactoryProvider(peerRmiExporterFactory);
        exportManager.setServiceID(persistentServiceID);
        exportManager.setExporterFactoryProvider(exporterFactoryProvider);
        return exportManager;
    }
}
