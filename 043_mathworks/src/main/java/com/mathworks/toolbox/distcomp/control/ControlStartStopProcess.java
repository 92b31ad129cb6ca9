/*
 * Supplies the shared run sequence for remote start and stop commands. run() calls preRunSetup to
 * set and export the service name and clean flag, and builds the config file path from the
 * configbase system property. It then lets the ConfigRunner start or stop the process, and calls
 * postRunTeardown afterwards even if the runner throws. The runner's boolean picks between the
 * info object's success and not-needed texts, which go into the returned results together with the
 * collected warnings. Subclasses supply the default service name and the info object, and extend
 * the setup and teardown hooks.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;

/**
 * Super class for start/stop process commands that are sent to a remote host.
 * 
 * The MDCE service is contacted and asked to start or stop a process on that
 * host.
 */
public abstract class ControlStartStopProcess extends MDCSCommand {
    private static final long serialVersionUID = 1L;
    private RemoteSystemProperty fServiceName;
    private RemoteSystemProperty fClean;
    private String fConfigFile;
    private ConfigRunner fConfigRunner;
    private boolean fIsStarting;
    
    /**
     * Joins the configbase property and the relative config file name, adding a separator only
     * when it is missing. For example, "/opt/conf" and "jm.config" give "/opt/conf/jm.config" with
     * a slash separator. A missing property throws RuntimeException.
     */
    private String getConfigFile() {
        final String mdcebaseProp = "com.mathworks.toolbox.distcomp.configbase";
        String mdcebase = System.getProperty(mdcebaseProp);
        if (mdcebase == null) {
            throw new RuntimeException("System property not defined: " + mdcebaseProp);
        }
        if (! mdcebase.endsWith(File.separator)) {
            mdcebase += File.separator;
        }
        return mdcebase + fConfigFile;
    }

    protected abstract String getDefaultServiceName();

    /**
     * Leaves all fields null; the no-argument ControlWorker constructor reaches this one.
     */
    protected ControlStartStopProcess() {}

    public ControlStartStopProcess(ConfigRunner configRunner, boolean isStarting,
            String configFile, String serviceName) {
        fConfigRunner = configRunner;
        fIsStarting = isStarting;
        fServiceName = new RemoteSystemProperty(
                "com.mathworks.toolbox.distcomp.servicename", serviceName);
        fClean = new RemoteSystemProperty(
                "com.mathworks.toolbox.distcomp.clean_checkpoint_info");
        fConfigFile = configFile;
    }

    public void setClean(boolean clean) {
        fClean.setValue(Boolean.toString(clean));
    }

    public boolean isStarting() {
        return fIsStarting;
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        final WarningAndNoteInfo warningsAndNotes = new WarningAndNoteInfo();
        preRunSetup(warningsAndNotes);
        final String configFile = getConfigFile();
        boolean startProcess;
        try {
            startProcess = fConfigRunner.run(warningsAndNotes, new String[] { configFile });
        }
        finally {
            postRunTeardown();
        }
        
        final String output = null;
        final String postRunDescription;
        // The runner's result picks the description the user sees: true gives the success text and
        // false gives the not-needed text.
        if (startProcess) {
            postRunDescription = getInfo().getSuccessDescription();
        }
        else {
            postRunDescription = getInfo().getNotNeededDescription();
        }
        return new DisplayableResultsImpl(output, warningsAndNotes, postRunDescription);
    }
    
    protected void preRunSetup(WarningAndNoteInfo infoCollection) {
        // The default is set before export, and the info object reads the value only after export,
        // so the texts show the name that was exported.
        fServiceName.setDefaultValue(getDefaultServiceName());
        fServiceName.exportValueIfNeeded();
        fClean.exportValueIfNeeded();
        getInfo().setServiceName(fServiceName.getValue());
    }

    protected void postRunTeardown() {
        fServiceName.restoreValueIfNeeded();
        fClean.restoreValueIfNeeded();
    }

    public abstract ControlStartStopProcessInfo getInfo();

    @Override
    public boolean protectedOperation() {
        // Starting and stopping services on a host is protected.
        return true;
    }

    @Override
    public String getPreRunDescription() {
        return getInfo().getPreRunDescription();
    }

    @Override
    public int maxTimeForRemoteTries() {
        return 60000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 5000;
    }
}
