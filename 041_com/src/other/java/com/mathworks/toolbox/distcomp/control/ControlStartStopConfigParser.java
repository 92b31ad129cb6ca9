/*
 * Reads the start/stop settings for a remote service from a configuration wrapper and builds the
 * matching command. The constructor reads the action, the service config file and the service name
 * eagerly, so a missing entry or an unknown action fails construction. createStartStopCommand then
 * asks the subclass for a process through createControlProcess. It sets the clean flag on that
 * process and puts the start flag and remote hostname on its info object.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

abstract class ControlStartStopConfigParser {
    
    private static final String ACTION = "remoteAction";
    private static final String SERVICE_CONFIG_FILE = "serviceConfigFile";
    private static final String CLEAN = "cleanCheckpointInfo";
    private static final String SERVICE_NAME = "serviceName";
    static final String LOOKUP_HOSTS = "lookupHosts";

    private static final String START_ACTION = "start";
    private static final String STOP_ACTION  = "stop";

    private final boolean fIsStarting;
    private final String  fServiceConfigFile;
    private final String  fServiceName;
    protected final ConfigFileWrapper fConfig;
    
    ControlStartStopConfigParser( ConfigFileWrapper config )
        throws ConfigurationException, ControlMessageException
    {
        // The action is read and checked before the config file entry, so an invalid action is
        // reported even when the config file entry is also missing.
        fIsStarting = actionToStartOrStop( getAction( config ) );        
        fServiceConfigFile = getServiceConfigFile( config );
        fServiceName = getServiceName( config );
                // Kept so that createStartStopCommand can read the clean entry and the remote
                // hostname later.
                fConfig = config;
    }

    boolean isStarting() {
        return fIsStarting;
    }

    String getServiceConfigFile() {
        return fServiceConfigFile;
    }

    String getServiceName() {
        return fServiceName;
    }
    
    protected abstract ControlStartStopProcess createControlProcess() throws ConfigurationException; 
    
    ControlStartStopProcess createStartStopCommand()
        throws ControlMessageException, ConfigurationException {
        
        ControlStartStopProcess ssp = createControlProcess();
        // The clean flag defaults to false when the entry is absent. Setting it here always gives
        // the clean override a value before the command runs.
        ssp.setClean( fConfig.getBooleanEntry( CLEAN, false ) );
        // The start flag and hostname go onto the info object after creation, so its descriptions
        // can name the host and choose between the start and stop wording.
        ssp.getInfo().setIsStarting( fIsStarting );
        ssp.getInfo().setRemoteHostname( CommandConfigParser.getRemoteHostname( fConfig ) );

        return ssp;
    }
       
    public static String getAction( ConfigFileWrapper config )
        throws ConfigurationException
    {
        // If this throws we're screwed anyway. Best let it.
        return config.getNonEmptyStringEntry( ACTION );
    }

    public static String getServiceName( ConfigFileWrapper config )
        throws ConfigurationException
    {
        return config.getStringEntry( SERVICE_NAME );
    }
    
    private static String getServiceConfigFile( ConfigFileWrapper config )
        throws ConfigurationException
    {
        return config.getNonEmptyStringEntry( SERVICE_CONFIG_FILE );
    }

    private static boolean actionToStartOrStop( String action )
        throws ControlMessageException
    {
        // Matching is exact and case-sensitive: "start" gives true and "stop" gives false.
        // Anything else, such as "Start" or "restart", throws InvalidActionSpecifiedException.
        if( action.equals( START_ACTION ) || action.equals( STOP_ACTION ) ) {
            return action.equals( START_ACTION );
        }
        
        throw new InvalidActionSpecifiedException();
    }

    // ************************************************************************************
    // Inner Message properties
    // ************************************************************************************
    
    private static final class InvalidActionSpecifiedException extends ControlMessageException {
        private static final long serialVersionUID = 8620765338008952872L;
        
        /**
         * Both getters return this same ID, so the plain and the localized text come from one mjs
         * entry.
         */
        private final BaseMsgID fBaseMsgID = new mjs.InvalidActionSpecified();
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }


}
