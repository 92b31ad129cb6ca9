/*
 * Gives the job manager with a given name on the local host a new storage backend. run substitutes
 * a default name from a system property when none was given and looks the job manager up. It then
 * wraps the job manager in a client that uses the trivial credential factory and hands it a
 * storage factory built from the endpoint, token and queue ID. The pre-run text depends on whether
 * setRemoteHostname supplied a host, and the nested classes supply localized text for that and for
 * the not-found error.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.cloud.GDSStorageFactory;

/**
 * The Provision command changes the storage of the job manager with the given name on the local
 * host.
 */
public class ProvisionCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Shared zero-length result used when the lookup reports no service, so one length check below
     * covers both that case and an empty lookup result.
     */
    public static final TestedJobManager[] EMPTY_TESTED_JOB_MANAGERS = new TestedJobManager[] {};

    /**
     * This stays empty unless setRemoteHostname gives a host, and an empty value selects the
     * local-host description.
     */
    private String fRemoteHostname = ""; //$NON-NLS-1$

    private String fEndPoint = ""; //$NON-NLS-1$

    private String fLoginToken = ""; //$NON-NLS-1$

    private String fQueueID = ""; //$NON-NLS-1$

    private String fJobManagerName = ""; //$NON-NLS-1$

    public ProvisionCommand(final String endPoint, final String accessToken, final String queueId, final String jobManagerName) {
        this.fEndPoint = endPoint;
        this.fLoginToken = accessToken;
        this.fQueueID = queueId;
        this.fJobManagerName = jobManagerName;
    }

    /**
     * Null is stored as the empty string so that getPreRunDescription can call isEmpty without a
     * null check.
     */
    void setRemoteHostname(final String remoteHostname) {
        fRemoteHostname = (remoteHostname != null) ? remoteHostname : ""; //$NON-NLS-1$
    }

    @Override
    public String getPreRunDescription() {
        if (fRemoteHostname.isEmpty()) {
            return new RunningOnLocalHostMessage().getLocalizedMessage();
        } else {
            return new RunningMessage(fRemoteHostname).getLocalizedMessage();
        }
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        // An empty name falls back to the default job manager name taken from the system
        // properties.
        if (fJobManagerName.isEmpty()) {
            fJobManagerName = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name"); //$NON-NLS-1$
        }

        // Find the job manager with the given name on the local host.
        TestedJobManager[] jobManagers;
        try {
            jobManagers = ServiceAccessor.getJobManagers("localhost", fJobManagerName); //$NON-NLS-1$
        } catch (final UnicastServiceNotFoundException e) {
            // A missing service is handled like an empty result, so the caller sees
            // NoJobManagersFoundException rather than the lookup exception.
            jobManagers = EMPTY_TESTED_JOB_MANAGERS;
        }

        // This is checked only when the JVM runs with assertions enabled; otherwise a second match
        // goes unnoticed and the first one is used.
        assert jobManagers.length < 2 : "There cannot be more than one job manager with the same name on the same host"; //$NON-NLS-1$

        if (jobManagers.length < 1) {
            throw new NoJobManagersFoundException(fJobManagerName);
        }

        final TestedJobManager jobManager = jobManagers[0];

        // Create a client to talk to the job manager.
        final CredentialConsumerFactory credentialConsumerFactory = createCredentialConsumerFactory();
        final SingleUserCredentialStore credentialStore = new SingleUserCredentialStore();
        // The client joins the found job manager with the trivial factory and a new store. Its
        // changeStorage call then receives a factory built from the endpoint, token and queue ID
        // given to the constructor.
        final ProxiedJobManagerClient client = new ProxiedJobManagerClient(jobManager, credentialConsumerFactory,
            credentialStore);

        // Provide the job manager with its new storage.
        client.changeStorage(new GDSStorageFactory(fEndPoint, fLoginToken, fQueueID));

        // No displayable content is returned; success is shown by run completing without an
        // exception.
        return new DisplayableResultsImpl(null, null, null);
    }

    /**
     * Retry window for remote execution, used together with the 2000 ms gap between tries returned
     * below.
     */
    @Override
    public int maxTimeForRemoteTries() {
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    private static CredentialConsumerFactory createCredentialConsumerFactory() {
        // We don't actually want to provide any credentials.
        return CredentialConsumerFactory.TRIVIAL_FACTORY;
    }

    /**
     * Pre-run message for a named remote host. The plain and localized forms use the same message
     * ID, filled with that host.
     */
    private static final class RunningMessage extends ControlMessage {
        private final String fHostname;

        private RunningMessage(final String hostname) {
            fHostname = hostname;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.RunningProvisionCommand(fHostname);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningProvisionCommand(fHostname);
        }
    }

    /**
     * Used by getPreRunDescription when no remote host was set.
     */
    private static final class RunningOnLocalHostMessage extends ControlMessage {
        private RunningOnLocalHostMessage() {
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.RunningProvisionCommandOnLocalHost();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningProvisionCommandOnLocalHost();
        }
    }

    /**
     * Thrown when no job manager with the requested name is found on the local host. The name,
     * which may be the default one, is filled into the message.
     */
    private static final class NoJobManagersFoundException extends ControlMessageException {
        private final String fJobManagerName;

        private NoJobManagersFoundException(final String jobManagerName) {
            fJobManagerName = jobManagerName;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.NoJobManagerFound(fJobManagerName);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.NoJobManagerFound(fJobManagerName);
        }
    }
}
