/*
 * Starts or stops a worker service and adds three worker settings to the common start/stop
 * options: the job manager name, the lookup hosts and the registration delay. Each setting is a
 * configuration override whose value the parser or caller may replace. preRunSetup fills in
 * defaults, chooses between explicit lookup hosts and multicast, and records the job manager in
 * the info object. addConfigFileOverride passes all three settings on, and getDefaultServiceName
 * derives a numbered default name from a system property.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.List;

public final class ControlWorker extends ControlStartStopProcess {
    private static final String DEFAULT_PROPERTY_NAME = "com.mathworks.toolbox.distcomp.default_worker_name"; //$NON-NLS-1$

    private static final long serialVersionUID = 1L;

    /**
     * Takes its value from the constructor; preRunSetup supplies its default from a system
     * property.
     */
    private final RemoteConfigurationFileOverride fJobmanager;
    /**
     * Holds the worker sentinel until setLookupHosts or prepareLookupHostsForExport replaces it.
     */
    private final RemoteConfigurationFileOverride fLookupHosts;
    private final RemoteConfigurationFileOverride fDelayRegistration;
    /**
     * Info object returned by getInfo. It learns the job manager name only in preRunSetup.
     */
    private final ControlWorkerInfo fInfo;

    /**
     * When true, the default name moves one past the last assigned number instead of reusing it.
     */
    private boolean fCreateNewDefaultName = false;

    /**
     * The number is appended with at least two zero-padded digits. With base "worker" and a last
     * assigned number of 3, the result is "worker03", or "worker04" when fCreateNewDefaultName is
     * set. A final number of 0 returns the bare base name, and an unset property gives an empty
     * base.
     */
    protected String getDefaultServiceName() {
        final String baseName = System.getProperty(DEFAULT_PROPERTY_NAME, ""); //$NON-NLS-1$
        int number;
        if (fCreateNewDefaultName)
            number = CheckpointDirInfo.getLastAssignedNumber(baseName) + 1;
        else
            number = CheckpointDirInfo.getLastAssignedNumber(baseName);
        if (number == 0) {
            return baseName;
        } else {
            return baseName + String.format("%0" + 2 + "d", number);
        }
    }

    @Override
    protected void preRunSetup(final WarningAndNoteInfo warningAndNoteInfo) {
        super.preRunSetup(warningAndNoteInfo);

        // Boolean.parseBoolean accepts only "true" (in any case), so any other value, including
        // null, counts as no delay. Defaults and lookup hosts are therefore prepared only when
        // registration is not delayed.
        if (! Boolean.parseBoolean(fDelayRegistration.getValue())) {
            // The default job manager name comes from a system property, and is the empty string
            // when that property is unset.
            fJobmanager.setDefaultValue(System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "")); //$NON-NLS-1$ //$NON-NLS-2$

            // Lookup hosts are resolved only for a start; a stop leaves the override as it is.
            if (isStarting()) {
                prepareLookupHostsForExport(warningAndNoteInfo);
            }
        }

        // This runs whether or not registration is delayed, so the start success text always has a
        // job manager value to show.
        fInfo.setJobmanager(fJobmanager.getValue());
    }

    @Override
    protected void postRunTeardown() {
        super.postRunTeardown();
    }

    /**
     * Appends the worker's three overrides after the parent's, always in this order.
     */
    @Override
    protected void addConfigFileOverride(final List<String> overrides) {
        super.addConfigFileOverride(overrides);
        overrides.add(fJobmanager.getConfigEntryOverride());
        overrides.add(fLookupHosts.getConfigEntryOverride());
        overrides.add(fDelayRegistration.getConfigEntryOverride());
    }

    /**
     * Lookup hosts start at a sentinel meaning none were specified, and the delay starts at
     * "false". setLookupHosts and setDelayRegistration may change both before the run.
     */
    public ControlWorker(final ConfigRunner runner, final boolean startMode, final String serviceConfigFile,
            final String workerName, final String jobManagerName) {
        super(runner, startMode, serviceConfigFile, workerName);
        fJobmanager = new RemoteConfigurationFileOverride(SystemPropertyNames.JOBMANAGER_NAME, jobManagerName);
        fLookupHosts = new RemoteConfigurationFileOverride(SystemPropertyNames.LOOKUP_HOSTS,
            "WORKER_LOOKUP_NOT_SPECIFIED"); //$NON-NLS-1$
        fDelayRegistration = new RemoteConfigurationFileOverride(SystemPropertyNames.DELAY_REGISTRATION, "false"); //$NON-NLS-1$
        fInfo = new ControlWorkerInfo();
    }

    public ControlWorker(final ConfigRunner runner, final boolean startMode, final String serviceConfigFile,
            final String workerName, final String jobManagerName, final boolean createNewDefaultName) {

        this(runner, startMode, serviceConfigFile, workerName, jobManagerName);
        fCreateNewDefaultName = createNewDefaultName;
    }

    /**
     * Change what hosts we use for lookup.
     * 
     * @param lookupHosts
     *            new comma-separated list of hosts, <code>null</code> or empty string means perform
     *            no changes
     */
    public void setLookupHosts(final String lookupHosts) {
        // Null or empty input keeps the current value, so a sentinel left in place is still
        // treated as unspecified later.
        if (lookupHosts != null && lookupHosts.length() > 0) {
            fLookupHosts.setValue(lookupHosts);
        }
    }

    /**
     * Change which value to use for delay registration.
     * 
     * @param delayRegistrationOption
     *            new value for the delay registration option of the worker config
     */
    public void setDelayRegistration(final String delayRegistrationOption) {
        // Unlike setLookupHosts, the value is stored as given, including null or empty;
        // preRunSetup treats anything but "true" as no delay.
        fDelayRegistration.setValue(delayRegistrationOption);
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /**
     * Any value other than the worker sentinel came from setLookupHosts and is kept as is.
     * Otherwise the service-wide lookup hosts property decides. If that property holds its own
     * not-specified marker, a warning is added and the value becomes "USE_MULTICAST"; in every
     * other case the value is set to null.
     */
    private void prepareLookupHostsForExport(final WarningAndNoteInfo warningAndNoteInfo) {
        final boolean changeForcedByUser = !"WORKER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue()); //$NON-NLS-1$
        if (changeForcedByUser) {
            return;
        }

        final boolean useMulticast = "MDCE_LOOKUP_NOT_SPECIFIED".equals( //$NON-NLS-1$
            System.getProperty(SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), "")); //$NON-NLS-1$
        if (useMulticast) {
            warningAndNoteInfo.addWarning(new WorkerNoLookupSpecifiedFallbackOnMulticastMessage()
                .getLocalizedMessage());
            fLookupHosts.setValue("USE_MULTICAST"); //$NON-NLS-1$
        } else {
            fLookupHosts.setValue(null);
        }
    }

    /**
     * Holds the job manager name for the start success text. The other descriptions use only the
     * service name and remote host from the parent info.
     */
    private static final class ControlWorkerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;
        private String fJobmanager;

        public void setJobmanager(final String jobmanager) {
            fJobmanager = jobmanager;
        }

        public String getJobmanager() {
            return fJobmanager;
        }

        public String getStartSuccessDescription() {
            return new WorkerStartSuccessDescriptionMessage(getServiceName(), getRemoteHostname(), getJobmanager())
                .getLocalizedMessage();
        }

        public String getStopSuccessDescription() {
            return new WorkerStopSuccessDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }

        public String getPreStartDescription() {
            return new WorkerPreStartDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        public String getPreStopDescription() {
            return new WorkerPreStopDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        public String getStartNotNeededDescription() {
            return new WorkerStartNotNeededDescriptionMessage(getServiceName(), getRemoteHostname())
                .getLocalizedMessage();
        }

        public String getStopNotNeededDescription() {
            return new WorkerStopNotNeededDescriptionMessage(getServiceName(), getRemoteHostname())
                .getLocalizedMessage();
        }
    }

    /**
     * Common base for the worker messages. Each subclass builds its message ID once in its
     * constructor and returns that same ID for both the plain and localized forms.
     */
    private static abstract class ControlWorkerManagerMessage extends ControlMessage {
        ControlWorkerManagerMessage() {
        }
    }

    private static final class WorkerStartSuccessDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerStartSuccessDescriptionMessage(final String serviceName, final String remoteHostname,
                final String jobManagerName) {
            fBaseMsgID = new mjs.WorkerStartSuccessDescription(serviceName, remoteHostname, jobManagerName);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class WorkerStopSuccessDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerStopSuccessDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.WorkerStopSuccessDescription(serviceName, remoteHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class WorkerPreStartDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerPreStartDescriptionMessage(final String remoteHostname) {
            fBaseMsgID = new mjs.WorkerPreStartDescription(remoteHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class WorkerPreStopDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerPreStopDescriptionMessage(final String remoteHostname) {
            fBaseMsgID = new mjs.WorkerPreStopDescription(remoteHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class WorkerStartNotNeededDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerStartNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.WorkerStartNotNeededDescription(serviceName, remoteHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class WorkerStopNotNeededDescriptionMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerStopNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.WorkerStopNotNeededDescription(serviceName, remoteHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Warning that prepareLookupHostsForExport adds when neither the worker nor the service
     * property names any lookup hosts.
     */
    private static final class WorkerNoLookupSpecifiedFallbackOnMulticastMessage extends ControlWorkerManagerMessage {
        private final BaseMsgID fBaseMsgID;

        WorkerNoLookupSpecifiedFallbackOnMulticastMessage() {
            fBaseMsgID = new mjs.WorkerNoLookupSpecifiedFallbackOnMulticast();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
