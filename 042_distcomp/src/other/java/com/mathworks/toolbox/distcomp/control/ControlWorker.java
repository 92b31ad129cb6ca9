package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Public class for controlling a worker mdce service.
 */
public final class ControlWorker extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;

    // remote system properties used by the remote action that need to be
    // propagated from the jvm from which they are first set to the jvm
    // that executes the remote action.
    private RemoteSystemProperty fJobmanager;
    private RemoteSystemProperty fLookupHosts;
    
    private ControlWorkerInfo fInfo;
    
    /**
     * If true the default service name uses the number after the last assigned
     * checkpoint number; otherwise it reuses the last assigned number.
     */
    private boolean fCreateNewDefaultName = false;
    
    @Override
    protected String getDefaultServiceName() {
        
        final String defaultWorkerNameProperty =
            "com.mathworks.toolbox.distcomp.default_worker_name";
        final String prefix = System.getProperty(defaultWorkerNameProperty, "");
        
        int lastWorkerNumber;
        // For example, if the last assigned number is 3, a new name uses 4 and a reused name uses
        // 3.
        if (fCreateNewDefaultName) {
            lastWorkerNumber = CheckpointDirInfo.getLastAssignedNumber(prefix) + 1;
        } else {
            lastWorkerNumber = CheckpointDirInfo.getLastAssignedNumber(prefix);
        }
        
        // A number of 0 means the bare prefix is returned with no digits.
        if (lastWorkerNumber == 0) {
            return prefix;
        } else {
            // Zero-padded to at least two digits: 7 gives "07" and 123 gives "123".
            return prefix + String.format("%0" + 2 + "d", lastWorkerNumber);
        }
    }

    /**
     * Setup pre condition for worker. The default job manager name is taken from the
     * system property com.mathworks.toolbox.distcomp.default_jobmanager_name, or ""
     * if it is not set.
     * 
     * @param warningAndNoteInfo
     */
    @Override
    protected void preRunSetup(WarningAndNoteInfo warningAndNoteInfo) {
        // The base properties are exported first. Teardown restores them last, in reverse order.
        super.preRunSetup(warningAndNoteInfo);
        
        final String defaultJobmanagerNameProperty =
            "com.mathworks.toolbox.distcomp.default_jobmanager_name";
            
        // default ""
        fJobmanager.setDefaultValue(System.getProperty(defaultJobmanagerNameProperty, ""));
        
        fJobmanager.exportValueIfNeeded();
        
        // Only export the lookup hosts if we are starting this service.
        if ( isStarting() ) {
            // Must run before export so the exported value is final.
            prepareLookupHostsForExport(warningAndNoteInfo);
            fLookupHosts.exportValueIfNeeded();
        }
        fInfo.setJobmanager(fJobmanager.getValue());
    }
    
    /**
     * The lookup hosts are only restored when starting, since they are only
     * exported in that case.
     */
    @Override
    protected void postRunTeardown(){
        
        // Restored before the base properties, the reverse of the export order.
        fJobmanager.restoreValueIfNeeded();
        
        if ( isStarting() ) {
            fLookupHosts.restoreValueIfNeeded();
        }
        
        super.postRunTeardown();
    }
    
    /**
     * Constructor for the worker. The lookup hosts start out as not specified.
     * 
     * @see com.mathworks.toolbox.distcomp.control.ControlStartStopProcess
     */
    public ControlWorker(ConfigRunner runner,
            boolean startAction,
            String configFile,
            String serviceName,
            String jobmanagerName) {
        
        super(runner, startAction, configFile, serviceName);
        
        fJobmanager = new RemoteSystemProperty("com.mathworks.toolbox.distcomp.jobmanagername", jobmanagerName);
        // This sentinel marks "not given". prepareLookupHostsForExport compares against it, so the
        // two strings must match.
        fLookupHosts = new RemoteSystemProperty("com.mathworks.toolbox.distcomp.lookup_hosts",
            "WORKER_LOOKUP_NOT_SPECIFIED");
        
        fInfo = new ControlWorkerInfo();
    }
    
    /**
     * Build a worker, choosing whether the default name should use a new number.
     * 
     * @param runner
     * @param startAction
     * @param configFile
     * @param serviceName
     * @param jobmanagerName
     * @param createNewDefaultName
     */
    public ControlWorker(ConfigRunner runner,
            boolean startAction,
            String configFile,
            String serviceName,
            String jobmanagerName,
            boolean createNewDefaultName) {
        
        // fCreateNewDefaultName is set after chaining, so the other constructor leaves it false.
        this (runner, startAction, configFile, serviceName, jobmanagerName);
        
        fCreateNewDefaultName = createNewDefaultName;
    }
    
    /**
     * Set use of specified lookup server. Null or empty values are ignored.
     */
    public void setLookupHosts(String lookupHosts) {
        // A null or empty value leaves the current value, initially the sentinel, in place.
        if (null != lookupHosts && lookupHosts.length() > 0) {
            fLookupHosts.setValue(lookupHosts);
        }
    }
    
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /**
     * Sets initial value for the lookup hosts property prior to export.
     */
    private void prepareLookupHostsForExport(WarningAndNoteInfo warningAndNoteInfo) {

        // If lookup hosts has already been provided then nothing to do, exit.
        boolean useGivenLookup =
            !"WORKER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue())  ;
        // An explicitly set value wins over the system property.
        if (useGivenLookup) {
            return;
        }

        // If the lookup host is MDCE_LOOKUP_NOT_SPECIFIED use multicast.
        final String lookupHosts = System.getProperty(
                "com.mathworks.toolbox.distcomp.lookup_hosts", "");
        boolean isLookupNotSpecified =
            "MDCE_LOOKUP_NOT_SPECIFIED".equals(lookupHosts);
        // Only an exact match switches to multicast, with a warning added to the results.
        if (isLookupNotSpecified ) {
            warningAndNoteInfo.addWarning(ControlMessage.WorkerNoLookupSpecifiedFallbackOnMulticast.createLocalizedMessage());
            fLookupHosts.setValue("USE_MULTICAST");
            return;
        }

        // In every other case the value becomes null, so the sentinel itself is never exported.
        fLookupHosts.setValue(null);
    }
    
    /**
     * Class which encapsulates the pre and post run state of the worker process
     */
    private final static class ControlWorkerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;
        
        private String fJobmanager;
        
        public void setJobmanager(String jobmanager) {
            fJobmanager = jobmanager;
        }
        
        public String getJobmanager() {
            return fJobmanager;
        }

        @Override
        public String getStartSuccessDescription() {
            // Only the start message names the job manager; the other descriptions use the service
            // name and host.
            return ControlMessage.WorkerStartSuccessDescription.createLocalizedMessage
                              (getServiceName(), getRemoteHostname(), getJobmanager());
        }

        @Override
        public String getStopSuccessDescription() {
            return ControlMessage.WorkerStopSuccessDescription.createLocalizedMessage
                                  (getServiceName(), getRemoteHostname());
        }

        @Override
        public String getPreStartDescription() {
            return ControlMessage.WorkerPreStartDescription.createLocalizedMessage
                                    (getRemoteHostname());
        }

        @Override
        public String getPreStopDescription() {
            return ControlMessage.WorkerPreStopDescription.createLocalizedMessage
                                    (getRemoteHostname());
        }

        @Override
        public String getStartNotNeededDescription() {
            return ControlMessage.WorkerStartNotNeededDescription.createLocalizedMessage
                                        (getServiceName(), getRemoteHostname());
        }

        @Override
        public String getStopNotNeededDescription() {
            return ControlMessage.WorkerStopNotNeededDescription.createLocalizedMessage
                                        (getServiceName(), getRemoteHostname());
        }
    }
}
