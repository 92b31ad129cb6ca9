package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;

/**
 * This is the basic class which is responsible for starting and stopping of mdce
 * services. The subclasses are ControlLookup, ControlJobmanager and ControlWorker.
 * 
 * The public method is run().
 */
public abstract class ControlStartStopProcess extends MDCSCommand {   
    private static final long serialVersionUID = 1L;

    // remote system properties used by the remote action that need to be
    // propagated from the jvm from which they are first set to the jvm
    // that executes the remote action.
    private RemoteSystemProperty fServiceName;
    private RemoteSystemProperty fClean;
    
    /**
     * Name of the configuration file to use. This filename is used relative to the
     * com.mathworks.toolbox.distcomp.configbase system property.
     */
    private String fConfigFile;

    /**
     * The ConfigRunner is the class responsible for either starting or stopping the
     * service.
     */
    private ConfigRunner fConfigRunner;
    
    /**
     * Are we starting this service?
     */
    private boolean fIsStarting;
    
    /**
     * Service descriptions - do the right thing for each supplemental service.
     */
    protected abstract String getDefaultServiceName();
    
    /**
     * Leaves every field unset. run, setClean, getServiceName and toString need the four-argument
     * constructor.
     */
    protected ControlStartStopProcess() {
        //nothing to do
    }
    
    /**
     * @param runner
     * @param startAction
     * @param configFile
     * @param serviceName
     */
    ControlStartStopProcess(
            ConfigRunner runner,
            boolean      startAction,
            String       configFile,
            String       serviceName) {
        
        fConfigRunner = runner;
        fIsStarting   = startAction;
        fServiceName = new RemoteSystemProperty("com.mathworks.toolbox.distcomp.servicename", serviceName);
        // Has no value until setClean is called.
        fClean = new RemoteSystemProperty("com.mathworks.toolbox.distcomp.clean_checkpoint_info");
        
        fConfigFile = configFile;
    }
    
    public void setClean(boolean clean) {
        fClean.setValue(Boolean.toString(clean));
    }
    
    public boolean isStarting() {
        return fIsStarting;
    }
    
    public String getServiceName() {
        return fServiceName.getValue();
    }
    
    /**
     * Create configuration file path, overlaying with
     * com.mathworks.toolbox.distcomp.configbase
     */
    private String getConfigFile() {
        String configBasePropertyName =
            "com.mathworks.toolbox.distcomp.configbase";
        // Must be set in the JVM that runs the action, otherwise run throws before the runner is
        // called.
        String configBase = System.getProperty(configBasePropertyName);
        if (configBase == null) {
            throw new IllegalStateException("System property not defined: " + configBasePropertyName);
        }
        // The config base is the directory that the config file will be
        // relative to.
        if (!configBase.endsWith(File.separator)) {
            configBase += File.separator;
        }
        return configBase + fConfigFile;
    }

    /**
     * Runs the ConfigRunner on the configuration file and returns a description
     * of whether the action was performed or was not needed.
     */
    public MDCSCommandResults run() throws Exception {
        WarningAndNoteInfo warningAndNoteInfo = new WarningAndNoteInfo();
        
        // Properties exported here are restored only by the finally block below, which covers the
        // runner call but not getConfigFile.
        preRunSetup(warningAndNoteInfo);
        
        String configFile = getConfigFile();
        boolean runResult = false;
        
        try {
            runResult = fConfigRunner.run(warningAndNoteInfo, new String[] { configFile });
        } finally {
            // Restores exported properties even if the runner throws, so they do not leak into
            // later remote actions.
            postRunTeardown();
        }
        
        // True means the action was performed; false means it was not needed.
        String message = runResult
            ? getInfo().getSuccessDescription()
            : getInfo().getNotNeededDescription();
        
        return new DisplayableResultsImpl(null, warningAndNoteInfo, message);
    }

    /**
     * setup the conditions that must be satisfied before service.run() is called.
     * @param warningAndNoteInfo
     */
    protected void preRunSetup(WarningAndNoteInfo warningAndNoteInfo) {
        
        // The default must be set before export so it is what gets exported when no name was
        // given.
        fServiceName.setDefaultValue(getDefaultServiceName());
        fServiceName.exportValueIfNeeded();
        
        fClean.exportValueIfNeeded();
        
        // Done after export so the info shows the resolved name.
        getInfo().setServiceName(fServiceName.getValue());
    }

    protected void postRunTeardown() {
        
        // Clean up the remotely set system properties so we don't leak them into
        // future remote actions.
        
        fServiceName.restoreValueIfNeeded();
        fClean.restoreValueIfNeeded();
    }
    
    /**
     * Implement me for stop and start information on each service.
     */
    public abstract ControlStartStopProcessInfo getInfo();
    
    /**
     * prints the pre run description string with the remote hostname
     */
    @Override
    public String getPreRunDescription() {
        return getInfo().getPreRunDescription();
    }

    @Override
    public int maxTimeForRemoteTries() {
        // With 5-second spacing this allows about 12 attempts.
        return 60000; // 1 minute
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 5000; // 5 seconds
    }

    @Override
    public String toString() {
        String start = fIsStarting ? "start" : "stop";
        return "ControlStartStopProcess " + start + " for " + fServiceName +
            " using config file " + fConfigFile +
            " and config runner " + fConfigRunner + " " + fClean.getValue(); 
    }
}
