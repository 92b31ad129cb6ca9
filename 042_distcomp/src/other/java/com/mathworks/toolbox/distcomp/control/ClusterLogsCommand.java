/*
 * Reports the cluster log directory, or gets or sets the log level of the MJS services running on
 * the local host. run answers "getLocation" from a system property without contacting any service.
 * For any other action it looks up the job manager with the given or default name on localhost and
 * applies the action there. If no job manager is found, it applies the action to the local MATLAB
 * workers, and throws NoServicesFoundException if there are none. Actions other than setLevel and
 * getLevel raise InvalidClusterLogCommandException, and results are returned as
 * ClusterLogsResults.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.worker.WorkerLocal;

import java.rmi.RemoteException;

import net.jini.config.ConfigurationException;

/**
 * Set or get all logs levels
 */
public class ClusterLogsCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;
    /**
     * An empty string means the command runs on the local host. setRemoteHostname maps null to
     * empty, so getPreRunDescription can test the length alone.
     */
    private String fRemoteHostname = "";
    
    private String fAction = "";
    private String fJobManagerName = "";
    private int fLogLevel = 0;

    /**
     * The action string is not checked here. An unknown action only fails in run, and
     * "getLocation" ignores the level and the job manager name.
     */
    public ClusterLogsCommand(final String action, final int logLevel, final String jmName) {
        fAction = action;
        fLogLevel = logLevel;
        fJobManagerName = jmName;
    }

    void setRemoteHostname(final String remoteHostname) {
        if (remoteHostname != null) {
            fRemoteHostname = remoteHostname;
        } else {
            fRemoteHostname = "";
        }
    }


    public String getPreRunDescription() {
        if (fRemoteHostname.length() == 0) {
            return ControlMessage.RunningClusterLogLevelCommandOnLocalhost.createLocalizedMessage();
        } else {
            return ControlMessage.RunningClusterLogLevelCommand.createLocalizedMessage(fRemoteHostname);
        }
    }

    public MDCSCommandResults run() throws Exception {
        if (fAction.equals("getLocation")) {
            // The value is null when the property is unset, and that null is passed on as the
            // reported location.
            final String logLocation = System.getProperty("com.mathworks.toolbox.distcomp.logdir", null);
            return ClusterLogsResults.create(logLocation);
        }

        // Default name if not set
        if (fJobManagerName.isEmpty()) {
            // If this property is also unset, the name becomes null before the lookup.
            fJobManagerName = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name");
        }

        TestedJobManager[] jobManagers;
        try {
            // A lookup that finds no service is treated like an empty result, so control falls
            // through to the worker search.
            jobManagers = ServiceAccessor.getJobManagers("localhost", fJobManagerName);
        } catch (UnicastServiceNotFoundException e) {
            jobManagers = new TestedJobManager[0];
        }

        MDCSCommandResults results = null;
        // This check runs only when assertions are enabled. Otherwise only the first job manager
        // is used.
        assert (jobManagers.length < 2) :
               "There cannot be more than one job manager with the same name on the same host";

        // A job manager takes precedence, and workers are consulted only when no job manager with
        // this name is on localhost.
        if (jobManagers.length > 0) {
            results = runOnJobManager(jobManagers[0]);
        } else {
            Object[] mlWorkers;
            try {
                mlWorkers = ServiceAccessor.getMLWorkers("localhost", "");
            } catch (UnicastServiceNotFoundException e) {
                mlWorkers = new Object[0];
            }

            if (mlWorkers.length < 1) {
                throw new NoServicesFoundException(fJobManagerName);
            }

            // The cast relies on the array returned by getMLWorkers having the runtime type
            // WorkerLocal[]. A plain Object[] would throw ClassCastException.
            results = runOnWorker((WorkerLocal[]) mlWorkers);
        }
        return results;
    }

    private MDCSCommandResults runOnJobManager(final JobManagerLocal jml)
            throws ConfigurationException, MJSException, RemoteException {
        final JobManagerClient jmc = new JobManagerClient(jml,
                                                          createCredentialConsumerFactory(),
                                                          new SingleUserCredentialStore());
        MDCSCommandResults results = null;

        if (fAction.equals("setLevel")) {
            // The level is set through an authenticated client, and the result reports the
            // requested level rather than a value read back.
            jmc.setClusterLogLevel(fLogLevel);
            results = ClusterLogsResults.create(fLogLevel);
        } else if (fAction.equals("getLevel")) {
            // The level is read directly from the local job manager handle, not through the
            // client.
            results = ClusterLogsResults.create(jml.getClusterLogLevel());
        } else {
            throw new InvalidClusterLogCommandException(fAction);
        }
        return results;
    }

    private MDCSCommandResults runOnWorker(final WorkerLocal[] workers)
            throws RemoteException, ConfigurationException, MJSException, NoServicesFoundException {
        
        MDCSCommandResults results = null;

        if (fAction.equals("setLevel")) {
            // setLevel updates every local worker, but getLevel reads only the first worker, on
            // the assumption that all workers share one level.
            for (WorkerLocal worker : workers) {
                worker.setLogLevel(fLogLevel);
            }
            results = ClusterLogsResults.create(fLogLevel);
        } else if (fAction.equals("getLevel")) {
            results = ClusterLogsResults.create(workers[0].getLogLevel());
        } else {
            throw new InvalidClusterLogCommandException(fAction);
        }

        return results;
    }

    /**
     * Uses the trivial credential factory, together with a fresh single-user credential store.
     */
    private static CredentialConsumerFactory createCredentialConsumerFactory() {
        return CredentialConsumerFactory.TRIVIAL_FACTORY;
    }


    public int maxTimeForRemoteTries() {
        return 10000;
    }


    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    public String toString() {
        return ControlMessage.ClusterLogsCommand.createLocalizedMessage(fJobManagerName, fRemoteHostname, fLogLevel);
    }

    /**
     * Both messages are rebuilt from the action on each call. getMessage gives the non-localized
     * text and getLocalizedMessage gives the localized text.
     */
    private final static class InvalidClusterLogCommandException
            extends ConfigurationException
            implements I18nMatlabIdentifiedException {
        private static final I18nMatlabIdentifiedMessageCreator ERROR_MESSAGE_CREATOR =
            ControlMessage.InvalidClusterLogCommand;
        private final String fAction;
        InvalidClusterLogCommandException(final String action) {
            super(ERROR_MESSAGE_CREATOR.createMessage(action));
            fAction = action;
        }

        public String getMessage() {
            return ERROR_MESSAGE_CREATOR.createMessage(fAction);
        }

        public String getLocalizedMessage() {
            return ERROR_MESSAGE_CREATOR.createLocalizedMessage(fAction);
        }

        public String getMessageID() {
            return ERROR_MESSAGE_CREATOR.getMessageID();
        }
    }

}
