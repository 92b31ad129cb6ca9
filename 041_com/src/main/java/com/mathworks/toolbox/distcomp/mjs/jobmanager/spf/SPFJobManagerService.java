/*
 * Exposes a job manager as an SPF service. createService builds the SPFService from a
 * ServiceConfig and wraps it with three adaptors. It then registers each remote method name
 * against an adaptor method, copies the config's metadata in as discovery info, and finally
 * publishes with the given timeout. The adaptors do the work; this class only routes names to
 * them, except closeClientSession, which also hands over the SPFService. Instances exist only
 * through createService, so any instance a caller holds has already been registered and published,
 * and destroy logs and tears the SPFService down.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityModuleAdaptor;
import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.distcomp.spf.SPFService;

import java.util.Map;
import java.util.logging.Level;

public class SPFJobManagerService {

    /**
     * API_VERSION and SERVICE_TYPE are handed to SPFService.createService together with the
     * configured service name.
     */
    private static final int API_VERSION = 1;
    private static final String SERVICE_TYPE = "JOBMANAGER";

    /**
     * Used only in the log message written by destroy.
     */
    private final String fServiceName;
    private final SPFService fSPFService;
    private final JobManagerAdaptor fJobManagerAdaptor;
    private final AccessAdaptor fAccessAdaptor;
    private final SecurityModuleAdaptor fSecurityAdaptor;

    /**
     * Private so the only path to an instance is createService, which registers methods and
     * publishes right after construction.
     */
    private SPFJobManagerService(SPFService spfService,
                                 final String serviceName,
                                 JobManagerAdaptor jobManagerAdaptor,
                                 AccessAdaptor accessAdaptor,
                                 SecurityModuleAdaptor securityAdaptor) {
        fSPFService = spfService;
        fServiceName = serviceName;
        fJobManagerAdaptor = jobManagerAdaptor;
        fAccessAdaptor = accessAdaptor;
        fSecurityAdaptor = securityAdaptor;
    }

    /**
     * Binds fSPFService as the second argument of the adaptor call, giving addMethod a handler
     * that takes only the payload.
     */
    private OutputPayload closeClientSession(InputPayload payload) {
        return fJobManagerAdaptor.closeClientSession(payload, fSPFService);
    }

    /**
     * Maps each remote method name to a handler. The string is the name under which SPFService
     * registers that handler.
     */
    private void registerMethods() {

        // The only registration with a callback: createClientSession is paired with the adaptor's
        // closeClientSession as a second argument. This is separate from the plain
        // closeClientSession registration below.
        fSPFService.addMethodWithCallback("createClientSession",
                                          fJobManagerAdaptor::createClientSession,
                                          fJobManagerAdaptor::closeClientSession);
        // Goes through the private wrapper rather than the adaptor directly, so the adaptor also
        // receives fSPFService.
        fSPFService.addMethod("closeClientSession", this::closeClientSession);
        fSPFService.addMethod("ping", fJobManagerAdaptor::ping);
        fSPFService.addMethod("addNewUser", fJobManagerAdaptor::addNewUser);
        fSPFService.addMethod("changeCredentialsOfExistingUser", fJobManagerAdaptor::changeCredentialsOfExistingUser);
        fSPFService.addMethod("checkCredentialsUserOnly", fJobManagerAdaptor::checkCredentialsUserOnly);
        fSPFService.addMethod("userExists", fJobManagerAdaptor::userExists);
        fSPFService.addMethod("getClusterProperties", fJobManagerAdaptor::getClusterProperties);
        fSPFService.addMethod("setClusterProperties", fJobManagerAdaptor::setClusterProperties);
        fSPFService.addMethod("createJob", fJobManagerAdaptor::createJob);
        fSPFService.addMethod("createParallelJob", fJobManagerAdaptor::createParallelJob);
        fSPFService.addMethod("createMatlabPoolJob", fJobManagerAdaptor::createMatlabPoolJob);
        fSPFService.addMethod("createConcurrentJob", fJobManagerAdaptor::createConcurrentJob);
        fSPFService.addMethod("pauseQueue", fJobManagerAdaptor::pauseQueue);
        fSPFService.addMethod("resumeQueue", fJobManagerAdaptor::resumeQueue);
        fSPFService.addMethod("promoteJob", fJobManagerAdaptor::promoteJob);
        fSPFService.addMethod("demoteJob", fJobManagerAdaptor::demoteJob);
        fSPFService.addMethod("getClusterLogs", fJobManagerAdaptor::getClusterLogs);
        fSPFService.addMethod("getJobsByState", fJobManagerAdaptor::getJobsByState);

        // Job and task properties, event listeners, job and task lifecycle calls and key-value
        // store operations are all routed to fAccessAdaptor.
        fSPFService.addMethod("getJobProperties", fAccessAdaptor::getJobProperties);
        fSPFService.addMethod("setJobProperties", fAccessAdaptor::setJobProperties);
        fSPFService.addMethod("getTaskProperties", fAccessAdaptor::getTaskProperties);
        fSPFService.addMethod("setTaskProperties", fAccessAdaptor::setTaskProperties);
        fSPFService.addMethod("addEventListener", fAccessAdaptor::addEventListener);
        fSPFService.addMethod("addJobEventListener", fAccessAdaptor::addJobEventListener);
        fSPFService.addMethod("addTaskEventListener", fAccessAdaptor::addTaskEventListener);
        fSPFService.addMethod("removeEventListener", fAccessAdaptor::removeEventListener);
        fSPFService.addMethod("getJobStatusData", fAccessAdaptor::getJobStatusData);
        fSPFService.addMethod("createTask", fAccessAdaptor::createTask);
        fSPFService.addMethod("cancelJobs", fAccessAdaptor::cancelJobs);
        fSPFService.addMethod("cancelTasks", fAccessAdaptor::cancelTasks);
        fSPFService.addMethod("destroyJobs", fAccessAdaptor::destroyJobs);
        fSPFService.addMethod("destroyTasks", fAccessAdaptor::destroyTasks);
        fSPFService.addMethod("submitJobs", fAccessAdaptor::submitJobs);
        fSPFService.addMethod("submitTaskResult", fAccessAdaptor::submitTaskResult);
        fSPFService.addMethod("updateJobCredentials", fAccessAdaptor::updateJobCredentials);
        fSPFService.addMethod("putKeyValueStoreEntry", fAccessAdaptor::putKeyValueStoreEntry);
        fSPFService.addMethod("getKeyValueStoreEntry", fAccessAdaptor::getKeyValueStoreEntry);
        fSPFService.addMethod("getKeyValueStoreKeys", fAccessAdaptor::getKeyValueStoreKeys);
        fSPFService.addMethod("removeKeyValueStoreEntry", fAccessAdaptor::removeKeyValueStoreEntry);

        // createSession and closeSession go to the security adaptor and are distinct from
        // createClientSession and closeClientSession above.
        fSPFService.addMethod("createSession", fSecurityAdaptor::createSession);
        fSPFService.addMethod("closeSession", fSecurityAdaptor::closeSession);
    }

    /**
     * Adds each metadata entry as one discovery info key and value. With ServiceConfig's map, that
     * covers host name, port, release and version data, TLS flags and, when set, the server
     * signing CA.
     */
    private void registerDiscoveryInfo(Map<String, String> metadata) {
        metadata.forEach(fSPFService::addDiscoveryInfo);
    }

    /**
     * Called last by createService, after methods and discovery info are added, with the caller's
     * timeout in milliseconds.
     */
    private void publish(final long timeoutMillis) {
        fSPFService.publish(timeoutMillis);
    }

    /**
     * Logs at CONFIG with the service name, then destroys the underlying SPFService; nothing else
     * is released here.
     */
    public void destroy() {
        PackageInfo.LOGGER.log(Level.CONFIG, "Destroying SPF job manager service: "  + fServiceName);
        fSPFService.destroy();
    }

    /**
     * Builds, registers and publishes in a fixed order: the SPFService from the config's
     * framework, then methods, discovery info and publish. The port in the log is the framework's
     * bind port as read by ServiceConfig.
     */
    public static SPFJobManagerService createService(JobManagerAdaptor jobManagerAdaptor,
                                                     AccessAdaptor accessAdaptor,
                                                     SecurityModuleAdaptor securityAdaptor,
                                                     final ServiceConfig serviceConfig,
                                                     final long timeoutMillis) {
        PackageInfo.LOGGER.log(Level.CONFIG, "Creating SPF job manager service: "
            + serviceConfig.getServiceName()
            + " on host: "
            + serviceConfig.getHostName()
            + " with port "
            + serviceConfig.getPort());

        // Type is always JOBMANAGER and version always 1; only the framework and service name vary
        // per config.
        final SPFService spfService = SPFService.createService(serviceConfig.getFramework(),
                                                               SERVICE_TYPE,
                                                               serviceConfig.getServiceName(),
                                                               API_VERSION);

        final SPFJobManagerService jobManagerService = new SPFJobManagerService(spfService,
                                                                                serviceConfig.getServiceName(),
                                                                                jobManagerAdaptor,
                                                                                accessAdaptor,
                                                                                securityAdaptor);
        // Registration and discovery info come before publish, so both are already on the
        // SPFService when publish is called.
        jobManagerService.registerMethods();
        jobManagerService.registerDiscoveryInfo(serviceConfig.getMetadata());
        jobManagerService.publish(timeoutMillis);
        return jobManagerService;
    }
}
