/*
 * Represents a worker group as a start/stop process. The constructor picks a starter or stopper
 * runner from the start flag and hands it, with the config file and service name, to the base
 * class. The text shown around a start or stop comes from one info object per group. Its six
 * description getters each wrap the remote host name in a localized resource message.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;

public final class ControlWorkerGroup extends ControlStartStopProcess {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getDefaultServiceName() {
        return "default_worker_group";
    }
    
    public ControlWorkerGroup(boolean start, String configFile, String serviceName) {
        // Only a static method may be called inside the super() arguments, so getRunner is static:
        // true yields WorkerGroupStarter and false yields WorkerGroupStopper.
        super(getRunner(start), start, configFile, serviceName);
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        // Returns the same fInfo instance on every call, so every caller of one group sees one
        // shared info object.
        return fInfo;
    }

    /**
     * Field initializers run only after super() returns, so this field is still null while the
     * base constructor runs, and getInfo would return null if called from there.
     */
    private ControlWorkerGroupInfo fInfo = new ControlWorkerGroupInfo();

    /**
     * Static nested class, so it keeps no reference to the enclosing group.
     */
    private static class ControlWorkerGroupInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;

        @Override
        public String getStartSuccessDescription() {
            // Each getter builds a new message from the remote host name at the moment it is
            // called, not when the info object was created.
            return new WorkerGroupStartSuccessDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        @Override
        public String getStopSuccessDescription() {
            return new WorkerGroupStopSuccessDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        @Override
        public String getPreStartDescription() {
            return new WorkerGroupPreStartDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        @Override
        public String getPreStopDescription() {
            return new WorkerGroupPreStopDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new WorkerGroupStartNotNeededDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new WorkerGroupStopNotNeededDescriptionMessage(getRemoteHostname()).
                                                             getLocalizedMessage();
        }

        /**
         * Each wrapper pairs a ControlMessage with one resource message ID and passes the host
         * name to that ID's constructor.
         */
        private static final class WorkerGroupStartSuccessDescriptionMessage extends ControlMessage {
            WorkerGroupStartSuccessDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupStartSuccessDescription(remoteHostname));
            }
        }

        private static final class WorkerGroupStopSuccessDescriptionMessage extends ControlMessage {
            WorkerGroupStopSuccessDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupStopSuccessDescription(remoteHostname));
            }
        }

        private static final class WorkerGroupPreStartDescriptionMessage extends ControlMessage {
            WorkerGroupPreStartDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupPreStartDescription(remoteHostname));
            }
        }

        private static final class WorkerGroupPreStopDescriptionMessage extends ControlMessage {
            WorkerGroupPreStopDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupPreStopDescription(remoteHostname));
            }
        }

        private static final class WorkerGroupStartNotNeededDescriptionMessage extends ControlMessage {
            WorkerGroupStartNotNeededDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupStartNotNeededDescription(remoteHostname));
            }
        }

        private static final class WorkerGroupStopNotNeededDescriptionMessage extends ControlMessage {
            WorkerGroupStopNotNeededDescriptionMessage(String remoteHostname) {
                super(new mjs.WorkerGroupStopNotNeededDescription(remoteHostname));
            }
        }
    }

    private static ConfigRunner getRunner(boolean start) {
        return start ? new WorkerGroupStarter() : new WorkerGroupStopper();
    }
}
