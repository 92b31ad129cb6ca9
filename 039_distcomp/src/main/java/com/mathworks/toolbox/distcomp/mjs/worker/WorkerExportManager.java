/*
 * Builds export managers for worker services that export over JRMP. The static factory creates an
 * empty manager, derives a persistent service ID from the configuration, builds an exporter
 * factory provider, and sets both on the manager before returning it.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ServiceCompatibilityType;
import com.mathworks.toolbox.distcomp.mjs.service.ExportManager;
import com.mathworks.toolbox.distcomp.mjs.service.JrmpExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceID;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;

import java.rmi.activation.ActivationID;

class WorkerExportManager extends ExportManager<WorkerProxy, Worker> {
    
    // Create an export manager that uses a JRMP exporter.
    static WorkerExportManager createJrmpExportManager(final ServiceExporterFactory aExporterFactory,
                                                       final ActivationID aInitialActivationID,
                                                       final PersistentServiceConfiguration aConfiguration) 
                                                       throws DistcompException {
        WorkerExportManager theManager = new WorkerExportManager();
        // The ID is created from the configuration together with the JRMP service compatibility
        // name.
        PersistentServiceID theServiceID = PersistentServiceID.createPersistentServiceID(aConfiguration, 
            ServiceCompatibilityType.JRMPSERVICENAME);            

        // The provider is built from the given exporter factory, initial activation ID and
        // configuration.
        JrmpExporterFactoryProvider theExporterFactoryProvider 
            = new JrmpExporterFactoryProvider(aExporterFactory, aInitialActivationID, aConfiguration);

        // Both setters run before the manager is returned, so callers receive it fully configured.
        theManager.setServiceID(theServiceID);
        theManager.setExporterFactoryProvider(theExporterFactoryProvider);  
        return theManager;  
    }

}
