/*
 * Builds the command that asks a remote host to start or stop a job manager, adding a lookup-hosts
 * setting to the shared start/stop flow. The config parser constructs it and may pass lookup hosts
 * through setLookupHosts. When the base run() executes, preRunSetup chooses and exports the
 * lookup-hosts value before the config runner runs, and postRunTeardown restores it afterwards;
 * both steps happen only when starting. The inner info class supplies the user-facing texts, which
 * read the service name and host recorded on it.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Command for starting or stopping a jobmanager process on a remote host.
 */
public final class ControlJobmanager extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;
    private ControlJobmanagerInfo fInfo;
    /**
     * Starts as the JOB_MANAGER_LOOKUP_NOT_SPECIFIED sentinel; any other value means the caller
     * supplied hosts.
     */
    private RemoteSystemProperty fLookupHosts;

    @Override
    protected String getDefaultServiceName() {
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    @Override
    protected void preRunSetup(WarningAndNoteInfo infoCollection) {
        // The base setup runs first, so the service name is exported and recorded before the
        // lookup hosts are handled.
        super.preRunSetup(infoCollection);
        if (isStarting()) {
            prepareLookupHostsForExport();
            fLookupHosts.exportValueIfNeeded();
        }
    }

    @Override
    protected void postRunTeardown() {
        // Uses the same isStarting() guard as the export in preRunSetup, so export and restore
        // stay paired.
        if (isStarting()) {
            fLookupHosts.restoreValueIfNeeded();
        }
        super.postRunTeardown();
    }
    
    public ControlJobmanager(ConfigRunner configRunner, boolean isStarting,
            String configFile, String serviceName) {
        super(configRunner, isStarting, configFile, serviceName);
        fLookupHosts = new RemoteSystemProperty(
                "com.mathworks.toolbox.distcomp.lookup_hosts",
                LookupHostConstants.JOB_MANAGER_LOOKUP_NOT_SPECIFIED);
        fInfo = new ControlJobmanagerInfo();
    }
    
    public void setLookupHosts(String lookupHosts) {
        // Null or empty input is ignored, which leaves the sentinel in place so
        // prepareLookupHostsForExport still applies its fallback.
        if (lookupHosts != null && lookupHosts.length() > 0) {
            fLookupHosts.setValue(lookupHosts);
        }
    }
    
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /**
     * Chooses the value to export from three cases. A value set through setLookupHosts is kept.
     * Otherwise, if the lookup_hosts system property differs from MDCE_LOOKUP_NOT_SPECIFIED, the
     * value is set to null. Otherwise the local hostname property is used, whereas ControlWorker
     * adds a warning and uses multicast.
     */
    private void prepareLookupHostsForExport() {
        boolean lookupSpecifiedOnCommandLine = ! LookupHostConstants.JOB_MANAGER_LOOKUP_NOT_SPECIFIED.equals(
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
        // fall-back on hostname. No warning required.
        String hostname = System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
        fLookupHosts.setValue(hostname);
    }

    private class ControlJobmanagerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        @Override
        public String getStartSuccessDescription() {
            return "Started the job manager " + getServiceName() + " on the host "
            + getRemoteHostname() + ".";
        }

        @Override
        public String getStopSuccessDescription() {
            return "Stopped the job manager " + getServiceName() + " on the host "
            + getRemoteHostname() + ".";            
        }

        @Override
        public String getPreStartDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to start a job manager process.";
        }

        @Override
        public String getPreStopDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to stop a job manager process.";
        }

        @Override
        public String getStartNotNeededDescription() {
            return "Did not have to start the job manager " + getServiceName()
            + " on the host\n" + getRemoteHostname() + '.';            
        }

        @Override
        public String getStopNotNeededDescription() {
            return "Did not have to stop the job manager " + getServiceName()
            + " on the host\n" + getRemoteHostname() + '.';
        }
    }
}
