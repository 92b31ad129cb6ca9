/*
 * Describes a start or stop of a lookup service. To the base start/stop process it adds only a
 * default service name, a null result for extra properties and localized messages.
 * ControlLookupInfo builds each message from the remote hostname alone.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteSystemProperty;

/**
 * Class for starting and stopping Lookup services.
 */
public final class ControlLookup extends ControlStartStopProcess {

    private static final long serialVersionUID = 1L;

    private ControlLookupInfo fInfo = new ControlLookupInfo();


    @Override
    protected String getDefaultServiceName() {
        // Reads the same default-name property as ControlJobmanager and falls back to an empty
        // string.
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    protected RemoteSystemProperty[] getExtraProperties() {
        return null;
    }

    public ControlLookup(final ConfigRunner confRunner,
                         final boolean isStarting,
                         final String instanceName,
                         final String serviceType) {
        super(confRunner, isStarting, instanceName, serviceType);
    }

    /**
     * Returns the same info object created with this instance on every call.
     */
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    /**
     * Unlike the JobManager messages, none of these includes a service name.
     */
    private static class ControlLookupInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        public String getStartSuccessDescription() {
            return ControlMessage.LookupStartSuccessDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getStopSuccessDescription() {
            return ControlMessage.LookupStopSuccessDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getPreStartDescription() {
            return ControlMessage.LookupPreStartDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getPreStopDescription() {
            return ControlMessage.LookupPreStopDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getStartNotNeededDescription() {
            return ControlMessage.LookupStartNotNeededDescription.createLocalizedMessage(getRemoteHostname());
        }

        public String getStopNotNeededDescription() {
            return ControlMessage.LookupStopNotNeededDescription.createLocalizedMessage(getRemoteHostname());
        }
    }
}
