/*
 * Builds the command that asks a remote host to start or stop the job manager lookup process,
 * relying entirely on the start/stop flow of its base class. It adds no lookup-hosts handling, so
 * run() exports only the service name and clean flag. The inner info class supplies the texts
 * shown before and after the run.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;

/**
 * Command for starting or stopping a lookup process on the remote host.
 */
public final class ControlLookup extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;
    private ControlLookupInfo fInfo;
    
    @Override
    protected String getDefaultServiceName() {
        // Uses the job manager default name property, or an empty string when that property is
        // unset.
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }
    
    protected RemoteSystemProperty[] getExtraProperties()
    {
        return null;
    }
    
    public ControlLookup(ConfigRunner configRunner, boolean isStarting,
            String configFile, String serviceName) {
        super(configRunner, isStarting, configFile, serviceName);
        // The info object is created once per command and returned by getInfo; the parser later
        // sets its starting flag and host on it.
        fInfo = new ControlLookupInfo();
    }
    
    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }
    
    /**
     * The not-needed texts state that a skipped start means the process was already running and a
     * skipped stop means a job manager still used it.
     */
    private class ControlLookupInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        @Override
        public String getStartSuccessDescription() {
            return "Started the job manager lookup process on the host " + getRemoteHostname() + ".";
        }

        @Override
        public String getStopSuccessDescription() {
            return "Stopped the job manager lookup process on the host " + getRemoteHostname() + ".";
        }

        @Override
        public String getPreStartDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to start the job manager lookup process.";
        }

        @Override
        public String getPreStopDescription() {
            return "Contacting the mdce service on the host " +
            getRemoteHostname() + "\n" +
            "to stop the job manager lookup process.";
            
        }

        @Override
        public String getStartNotNeededDescription() {
            return "Did not have to start the job manager lookup process on the host\n"
            + getRemoteHostname() + ", because it was already running.";
        }

        @Override
        public String getStopNotNeededDescription() {
            return "Did not have to stop the job manager lookup process on the host\n"
            + getRemoteHostname() + ", because it was still in use by a job manager process.";
        }
    }
}
