/*
 * Builds the command that starts or stops workers on a node. On top of the service-name and clean
 * overrides from ControlStartStopProcess, it keeps overrides for job manager, lookup hosts,
 * delayed registration, stop-on-idle, stop-all and command count. addConfigFileOverride appends
 * these in that order. Setters adjust the overrides after construction. Then preRunSetup, unless
 * delayed registration is on, defaults the job manager from a system property and, when starting,
 * resolves the lookup hosts, which can add a multicast warning to the notes. ControlWorkerInfo
 * carries the job manager and worker count into the localized descriptions.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.List;

/**
 * Command to start/stop a worker on a node.
 */
public final class ControlWorker extends ControlStartStopProcess {

    private static final long serialVersionUID = 1L;
    private RemoteConfigurationFileOverride fJobmanager;
    private RemoteConfigurationFileOverride fLookupHosts;
    private ControlWorkerInfo fInfo;
    /**
     * Starts as "false". setDelayRegistration stores the raw string and preRunSetup reads it with
     * Boolean.parseBoolean, so any value other than a case-insensitive "true", including null,
     * counts as off.
     */
    private RemoteConfigurationFileOverride fDelayRegistration = new RemoteConfigurationFileOverride( SystemPropertyNames.DELAY_REGISTRATION,
                                                                                                      "false" );
    private RemoteConfigurationFileOverride fStopOnIdle;
    private RemoteConfigurationFileOverride fStopAll;
    private RemoteConfigurationFileOverride fNumCommands;

    @Override
    protected String getDefaultServiceName() {
        // Used as the worker name if the user hasn't specified the service name.
        return System.getProperty( "com.mathworks.toolbox.distcomp.default_worker_name",
                                   "" );
    }

    @Override
    protected void preRunSetup( WarningAndNoteInfo notes ) {
        // super runs first, so the service-name default and the info's service name are in place
        // before the worker-specific steps.
        super.preRunSetup( notes );
        // Only a worker that is not in delayed registration mode gets a default
        // job manager and has its lookup hosts prepared.
        if( !Boolean.parseBoolean( fDelayRegistration.getValue() ) ) {
            // Supplies a default for the job manager override from the default job manager name
            // property, or an empty string. In delayed registration mode this step is skipped, and
            // the override keeps what the constructor was given.
            fJobmanager.setDefaultValue( System.getProperty( "com.mathworks.toolbox.distcomp.default_jobmanager_name",
                                                             "" ) );
            // Lookup hosts are resolved only when starting; a stop passes the placeholder or the
            // set value through unchanged.
            if( isStarting() ) {
                prepareLookupHostsForExport( notes );
            }
        }
        // The info records the override's current value, whether or not a default was applied, so
        // the start message names the job manager that will actually be used.
        fInfo.setJobmanager( fJobmanager.getValue() );
    }

    @Override
    protected void addConfigFileOverride( List<String> options ) {
        // The base overrides come first, then the six worker overrides in a fixed order.
        super.addConfigFileOverride( options );
        options.add( fJobmanager.getConfigEntryOverride() );
        options.add( fLookupHosts.getConfigEntryOverride() );
        options.add( fDelayRegistration.getConfigEntryOverride() );
        options.add( fStopOnIdle.getConfigEntryOverride() );
        options.add( fStopAll.getConfigEntryOverride() );
        options.add( fNumCommands.getConfigEntryOverride() );
    }

    public ControlWorker( boolean isStarting,
                          String configFile,
                          String serviceName,
                          String jobmanager,
                          boolean stopOnIdle )
    {
        // stopOnIdle reaches only the runner here. The stop-on-idle override is set to "false"
        // below and changes only through setStopOnIdle.
        super( getRunner( isStarting, stopOnIdle ), isStarting, configFile, serviceName );
        fJobmanager = new RemoteConfigurationFileOverride( SystemPropertyNames.JOBMANAGER_NAME,
                                                           jobmanager );
        // The WORKER_LOOKUP_NOT_SPECIFIED placeholder marks that no lookup hosts were given;
        // prepareLookupHostsForExport tests for exactly this string.
        fLookupHosts = new RemoteConfigurationFileOverride( SystemPropertyNames.LOOKUP_HOSTS,
                                                            "WORKER_LOOKUP_NOT_SPECIFIED" );
        fStopOnIdle = new RemoteConfigurationFileOverride( SystemPropertyNames.STOP_ON_IDLE,
                                                           "false" );
        fStopAll = new RemoteConfigurationFileOverride( SystemPropertyNames.STOP_ALL,
                                                        "false" );
        // One command by default. The info's worker count stays null until setNumCommands is
        // called, so start descriptions built without that call receive null.
        fNumCommands = new RemoteConfigurationFileOverride( SystemPropertyNames.NUM_COMMANDS,
                                                            "1" );
        fInfo = new ControlWorkerInfo();
    }

    public void setLookupHosts( String lookupHosts ) {
        // Null or empty input is ignored, which keeps the placeholder so the run-time fallback
        // still applies.
        if( lookupHosts != null && !lookupHosts.isEmpty() ) {
            fLookupHosts.setValue( lookupHosts );
        }
    }

    void setDelayRegistration( String delayRegistration ) {
        fDelayRegistration.setValue( delayRegistration );
    }

    public void setStopOnIdle( boolean stopOnIdle ) {
        fStopOnIdle.setValue( Boolean.toString( stopOnIdle ) );
    }

    public void setStopAll( boolean stopAll ) {
        fStopAll.setValue( Boolean.toString( stopAll ) );
    }

    public void setNumCommands( int numCommands ) {
        // Updates the override and the info together, so the count passed to the runner and the
        // one shown in messages match; for example, 4 becomes "4" in both.
        fNumCommands.setValue( Integer.toString( numCommands ) );
        fInfo.setNumWorkers( fNumCommands.getValue() );
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    private void prepareLookupHostsForExport( WarningAndNoteInfo warningInfo ) {
        // There are three possibilities:
        // 1. The worker lookup hosts have been specified (the entry is no longer
        // WORKER_LOOKUP_NOT_SPECIFIED). In this case we leave it as it is.
        // 2. The worker lookup hosts have not been specified, but the lookup hosts
        // system property is set. In this case the override is cleared so that the
        // default is used.
        // 3. The lookup hosts have not been specified anywhere. In this case we fall back
        // onto multicast to use as a lookup method and warn the user about this.
        final boolean isLookupHostsSpecified = !"WORKER_LOOKUP_NOT_SPECIFIED".equals( fLookupHosts.getValue() );
        // Any value other than the placeholder, even one set by setDelayRegistration's caller
        // through setLookupHosts, is kept untouched.
        if( isLookupHostsSpecified ) {
            // Case 1.
            return;
        }
        // Case 2/3
        if( "MDCE_LOOKUP_NOT_SPECIFIED".equals( System.getProperty( SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), "" ) ) ) {
            // Case 3 - no lookup hosts given anywhere - fall back onto multicast
            warningInfo.addWarning( new WorkerNoLookupSpecifiedFallbackOnMulticastMessage().getLocalizedMessage() );
            // Only the exact MDCE_LOOKUP_NOT_SPECIFIED value reaches this branch. An unset
            // property reads as an empty string and takes the else branch, which clears the
            // override.
            fLookupHosts.setValue( "USE_MULTICAST" );
        } else {
            // Case 2 - the lookup hosts system property has been defined. Use it.
            fLookupHosts.setValue( null );
        }
    }

    // ****************************************************************************************
    // Inner class ControlWorkerInfo
    // Contains information about the worker
    // ****************************************************************************************
    private static final class ControlWorkerInfo extends ControlStartStopProcessInfo {

        private static final long serialVersionUID = 1L;

        /**
         * Null until setNumCommands is called.
         */
        private String fNumWorkers;

        public void setJobmanager( String jobmanager ) {
            fJobmanager = jobmanager;
        }

        public String getJobmanager() {
            return fJobmanager;
        }

        /**
         * Set in preRunSetup; null before that runs.
         */
        private String fJobmanager;

        public ControlWorkerInfo() {
            super();
        }

        public void setNumWorkers( String numWorkers ) {
            fNumWorkers = numWorkers;
        }

        public String getNumWorkers() {
            return fNumWorkers;
        }

        @Override
        public String getStartSuccessDescription() {
            // The start message reports the worker count, the host and the job manager. The stop
            // messages below name the service instead of the count.
            return new WorkerStartSuccessDescriptionMessage( getNumWorkers(),
                                                             getRemoteHostname(),
                                                             getJobmanager() ).getLocalizedMessage();
        }

        @Override
        public String getStopSuccessDescription() {
            return new WorkerStopSuccessDescriptionMessage( getServiceName(),
                                                            getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getPreStartDescription() {
            return new WorkerPreStartDescriptionMessage( getRemoteHostname(),
                                                         getNumWorkers() ).getLocalizedMessage();
        }

        @Override
        public String getPreStopDescription() {
            return new WorkerPreStopDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new WorkerStartNotNeededDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new WorkerStopNotNeededDescriptionMessage( getServiceName(),
                                                              getRemoteHostname() ).getLocalizedMessage();
        }

        // **********************************************************************************************
        // Inner message classes
        // **********************************************************************************************

        private static final class WorkerStartSuccessDescriptionMessage extends ControlMessage {
            WorkerStartSuccessDescriptionMessage( String numWorkers,
                    String hostname,
                    String jobmanager )
            {
                // Each message class only binds its mjs message ID, filled with the given values
                // in the order that ID takes them, to ControlMessage.
                super( new mjs.WorkerStartSuccessDescription( numWorkers,
                        hostname,
                        jobmanager ) );
            }
        }

        private static final class WorkerStopSuccessDescriptionMessage extends ControlMessage {
            WorkerStopSuccessDescriptionMessage( String serviceName, String hostname ) {
                super( new mjs.WorkerStopSuccessDescription( serviceName,
                        hostname ) );
            }
        }

        private static final class WorkerPreStartDescriptionMessage extends ControlMessage {
            WorkerPreStartDescriptionMessage( String hostname, String numWorkers ) {
                super( new mjs.WorkerPreStartDescription( hostname,
                        numWorkers ) );
            }
        }

        private static final class WorkerPreStopDescriptionMessage extends ControlMessage {
            WorkerPreStopDescriptionMessage( String hostname ) {
                super( new mjs.WorkerPreStopDescription( hostname ) );
            }
        }

        private static final class WorkerStartNotNeededDescriptionMessage extends ControlMessage {
            WorkerStartNotNeededDescriptionMessage( String hostname ) {
                super( new mjs.WorkerStartNotNeededDescription( hostname ) );
            }
        }

        private static final class WorkerStopNotNeededDescriptionMessage extends ControlMessage {
            WorkerStopNotNeededDescriptionMessage( String serviceName,
                    String hostname )
            {
                super( new mjs.WorkerStopNotNeededDescription( serviceName,
                        hostname ) );
            }
        }
    }

    private static final class WorkerNoLookupSpecifiedFallbackOnMulticastMessage extends ControlMessage {
        /**
         * Built only in the multicast fallback case of prepareLookupHostsForExport; its localized
         * text is added as a warning to the run's notes.
         */
        WorkerNoLookupSpecifiedFallbackOnMulticastMessage() {
            super( new mjs.WorkerNoLookupSpecifiedFallbackOnMulticast() );
        }
    }

    private static ConfigRunner getRunner( boolean isStarting, boolean stopOnIdle ) {
        // stopOnIdle affects only the starter; stopping always uses a plain WorkerStopper.
        return isStarting ? new WorkerStarter( stopOnIdle ) : new WorkerStopper();
    }
}
