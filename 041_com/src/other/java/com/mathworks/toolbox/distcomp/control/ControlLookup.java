/*
 * Builds the command that starts or stops a lookup service on a node. The constructor chooses a
 * LookupStarter or a LookupStopper from the start flag. It passes that runner, with the config
 * file and service name, to ControlStartStopProcess, which invokes it in run(). The nested info
 * object turns the remote hostname set on it into localized text for three stages: before the run,
 * on success, and when no action was needed. Each text comes from a ControlMessage that wraps the
 * matching mjs message ID.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Command to start/stop a Lookup on a node.
 */
public final class ControlLookup extends ControlStartStopProcess
{
    private static final long serialVersionUID = 1L;
    /**
     * One info object is created per command and returned by getInfo. The parser sets the start
     * flag and hostname on this same object, and preRunSetup sets the service name on it, before
     * any description is read.
     */
    private ControlLookupInfo fInfo = new ControlLookupInfo();

    @Override
    protected String getDefaultServiceName() {
        // Used only when no service name was given: preRunSetup in the base class installs this
        // value as the default for the service-name override. The value is the default job manager
        // name system property, or an empty string when that property is unset.
        return System.getProperty( "com.mathworks.toolbox.distcomp.default_jobmanager_name",
                                   "" );
    }
    
    public ControlLookup( boolean isStarting,
                          String configFile,
                          String serviceName )
    {
        // getRunner must be static because Java allows no instance calls before super; the runner
        // chosen here is the one run() later invokes.
        super( getRunner( isStarting ), isStarting, configFile, serviceName );
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        return fInfo;
    }

    // ****************************************************************************************
    // Inner class ControlLookupInfo
    // Contains information about the Lookup
    // ****************************************************************************************
    private static class ControlLookupInfo extends ControlStartStopProcessInfo {

        private static final long serialVersionUID = 1L;
        
        public ControlLookupInfo() {
            
        }

        @Override
        public String getStartSuccessDescription() {
            // Each description reads the hostname only when it is called, so it reflects whatever
            // the parser set on this info object after construction.
            return new LookupStartSuccessDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }
        
        @Override
        public String getStopSuccessDescription() {
            return new LookupStopSuccessDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getPreStartDescription() {
            return new LookupPreStartDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }
        
        @Override
        public String getPreStopDescription() {
            return new LookupPreStopDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new LookupStartNotNeededDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new LookupStopNotNeededDescriptionMessage( getRemoteHostname() ).getLocalizedMessage();
        }

        // **********************************************************************************************
        // Inner message classes
        // **********************************************************************************************
        
        private static final class LookupStartSuccessDescriptionMessage extends ControlMessage {
            LookupStartSuccessDescriptionMessage( String hostname ) {
                // Each message class binds one mjs message ID, filled with the hostname, to
                // ControlMessage. ControlMessage resolves both the plain and the localized text
                // from that ID.
                super( new mjs.LookupStartSuccessDescription( hostname ) );
            }
        }
        
        private static final class LookupStopSuccessDescriptionMessage extends ControlMessage {
            LookupStopSuccessDescriptionMessage( String hostname ) {
                super( new mjs.LookupStopSuccessDescription( hostname ) );
            }
        }
        
        private static final class LookupPreStartDescriptionMessage extends ControlMessage {
            LookupPreStartDescriptionMessage( String hostname ) {
                super( new mjs.LookupPreStartDescription( hostname ) );
            }
        }
        
        private static final class LookupPreStopDescriptionMessage extends ControlMessage {
            LookupPreStopDescriptionMessage( String hostname ) {
                super( new mjs.LookupPreStopDescription( hostname ) );
            }
        }
        
        private static final class LookupStartNotNeededDescriptionMessage extends ControlMessage {
            LookupStartNotNeededDescriptionMessage( String hostname ) {
                super( new mjs.LookupStartNotNeededDescription( hostname ) );
            }
        }
        
        private static final class LookupStopNotNeededDescriptionMessage extends ControlMessage {
            LookupStopNotNeededDescriptionMessage( String hostname ) {
                super( new mjs.LookupStopNotNeededDescription( hostname ) );
            }
        }
        
    }

    private static ConfigRunner getRunner( boolean isStarting ) {
        // true gives a starter and false gives a stopper; these are the only two runner kinds this
        // command uses.
        return isStarting ? new LookupStarter() : new LookupStopper(); 
    }

}
