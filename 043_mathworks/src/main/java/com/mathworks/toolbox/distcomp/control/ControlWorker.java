/*
 * Builds the command that asks a remote host to start or stop a MATLAB worker, adding a job
 * manager name, lookup hosts and a numbered default worker name to the base flow. In run(),
 * preRunSetup first exports the service name through the base class and then the job manager name.
 * Only when starting, it also chooses and exports the lookup hosts. postRunTeardown restores these
 * in reverse order, with the base class last. The exported job manager name is copied into the
 * inner info class so the start text can name it.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Command for starting or stopping a worker process on a remote host.
 */
public final class ControlWorker extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;
    private ControlWorkerInfo fInfo;
    private RemoteSystemProperty fJobmanager;
    private RemoteSystemProperty fLookupHosts;
    /**
     * When true, the default name uses the number after the last assigned checkpoint directory
     * number rather than that number itself.
     */
    private boolean fCreateNewDefaultName = false;
    
    /**
     * Added as a warning, not an error, when the worker falls back on multicast.
     */
    private static final String sMsgNoLookupSpecifiedFallbackOnMulticast =
        "Using multicast to locate the job manager because neither the command\n" +
        "line arguments nor the mdce_def file specifies the job manager hostname or\n" +
        "how to locate the job manager. This warning will not appear if you use\n" +
        "either the -jobmanagerhost or -multicast flag.\n" +
        "For more information, run the startworker command with the -help flag.";
    
    /**
     * Leaves every reference field null, so an instance built this way has no info object or
     * properties.
     */
    protected ControlWorker() {
    }

    @Override
    protected String getDefaultServiceName() {
        // The default worker name gets the last number assigned to a
        // checkpoint directory appended, zero-padded to two digits.
        final String defaultWorkerName =
            System.getProperty("com.mathworks.toolbox.distcomp.default_worker_name", "");
        // For example, with default name "worker" and last assigned number 3, this gives
        // "worker03", or "worker04" when fCreateNewDefaultName is set. Number 0 gives plain
        // "worker", and 123 gives "worker123" because %02d only sets a minimum width.
        int lastUsedNumber;
        final int MAXWORKERNUMDIGITS = 2;

        // When fCreateNewDefaultName is set, move on to the next number.
        if (fCreateNewDefaultName) {
            lastUsedNumber = CheckpointDirInfo.getLastAssignedNumber(defaultWorkerName) + 1;
        } else {
            lastUsedNumber = CheckpointDirInfo.getLastAssignedNumber(defaultWorkerName);
        }

        String workerName;
        if (lastUsedNumber == 0) {
            workerName = defaultWorkerName;
        } else {
            final String numStringWithPadding = String.format("%0" + MAXWORKERNUMDIGITS + "d", lastUsedNumber);
            workerName = defaultWorkerName + numStringWithPadding;
        }

        return workerName;
    }
    
    @Override
    protected void preRunSetup(WarningAndNoteInfo infoCollection) {
        // The base setup runs first, so the service name, including this numbered default, is
        // exported before the job manager name.
        super.preRunSetup(infoCollection); 
        final String defaultJobmanager = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
        // The job manager default comes from the default_jobmanager_name property, or an empty
        // string when that property is unset.
        fJobmanager.setDefaultValue(defaultJobmanager);
        fJobmanager.exportValueIfNeeded();
        
        if (isStarting()) {
            prepareLookupHostsForExport(infoCollection);
            fLookupHosts.exportValueIfNeeded();
        }
        
        // Read after export, so the start text shows the value that was exported.
        fInfo.setJobmanager(fJobmanager.getValue());
    }
    
    @Override
    protected void postRunTeardown() {
        // Restores in the reverse order of preRunSetup; the lookup-hosts restore uses the same
        // isStarting() guard as its export.
        fJobmanager.restoreValueIfNeeded();
        if (isStarting()) {
            fLookupHosts.restoreValueIfNeeded();
        }
        super.postRunTeardown();
    }

    public ControlWorker(ConfigRunner configRunner, boolean isStarting,
            String configFile, String serviceName, String jobmanager) {
        super(configRunner, isStarting, configFile, serviceName);
        fJobmanager = new RemoteSystemProperty(
                "com.mathworks.toolbox.distcomp.jobmanagername", jobmanager);
        fLookupHosts = new RemoteSystemProperty(
                "com.mathworks.toolbox.distcomp.lookup_hosts",
                LookupHostConstants.WORKER_LOOKUP_NOT_SPECIFIED);
        fInfo = new ControlWorkerInfo();
    }
    
    public ControlWorker(ConfigRunner configRunner, boolean isStarting,
            String configFile, String serviceName, String jobmanager,
            boolean createNewDefaultName) {
        this(configRunner, isStarting, configFile, serviceName, jobmanager);
        // Set after the delegated constructor, so it only affects later getDefaultServiceName
        // calls made during run().
        fCreateNewDefaultName = createNewDefaultName;
    }

    public void setLookupHosts(String lookupHosts) {
        // Null or empty input is ignored, keeping the WORKER_LOOKUP_NOT_SPECIFIED sentinel so the
        // fallback in prepareLookupHostsForExport still applies.
        if (lookupHosts != null && lookupHosts.length() > 0) {
            fLookupHosts.setValue(lookupHosts);
        }
    }
    
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }
    
    /**
     * Chooses the exported lookup value. A value given through setLookupHosts is kept. Otherwise,
     * if the lookup_hosts system property differs from MDCE_LOOKUP_NOT_SPECIFIED, the value is set
     * to null. Otherwise a warning is added and USE_MULTICAST is used.
     */
    private void prepareLookupHostsForExport(WarningAndNoteInfo infoCollection) {
        boolean lookupSpecifiedOnCommandLine = ! LookupHostConstants.WORKER_LOOKUP_NOT_SPECIFIED.equals(
                fLookupHosts.getValue());
        if (lookupSpecifiedOnCommandLine) {
            return;
        }

        boolean lookupSpecifiedInMDCEDef = ! LookupHostConstants.MDCE_LOOKUP_NOT_SPECIFIED.equals(
                System.getProperty("com.mathworks.toolbox.distcomp.lookup_hosts", ""));
        if (lookupSpecifiedInMDCEDef) {
            fLookupHosts.setValue(null);
            return;
        }
        // No lookup specified anywhere: fall back on multicast and warn.
        infoCollection.addWarning(sMsgNoLookupSpecifiedFallbackOnMulticast);
        fLookupHosts.setValue(LookupHostConstants.USE_MULTICAST);
    }

    private class ControlWorkerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;
        /**
         * Null until preRunSetup copies the job manager name in, so the start text shows null if
         * it is built earlier.
         */
        private String fJobmanager;
        
        public void setJobmanager(String jobmanager) {
            fJobmanager = jobmanager;
        }

        public String getJobmanager() {
            return fJobmanager;
        }

        @Override
        public String getStartSuccessDescription() {
            return "Started the MATLAB worker " + getServiceName() + " on the host\n" +
            getRemoteHostname() + ".  " +
            "This worker is configured to register with the job manager\n" +
            getJobmanager() + ".";            
        }

        @Override
        public String getStopSuccessDescription() {
            return "Stopped the MATLAB worker " + getServiceName() + " on the host\n" +
            getRemoteHostname() + ".";
        }

        @Override
        public String getPreStartDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to start a MATLAB worker.";
        }

        @Override
        public String getPreStopDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to stop a MATLAB worker.";
        }

        @Override
        public String getStartNotNeededDescription() {
            return "Did not have to start the worker " + getServiceName()
            + " on the host\n" + getRemoteHostname() + '.';
        }
        
        @Override
        public String getStopNotNeededDescription() {
            return "Did not have to stop the worker " + getServiceName()
            + " on the host\n" + getRemoteHostname() + '.';
        }
    }
}
