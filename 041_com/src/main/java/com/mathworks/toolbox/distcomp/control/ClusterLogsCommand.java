/*
 * Carries a cluster log action, a log level and a job manager name, and carries out that action on
 * the local machine, returning the outcome as displayable results. For "getLocation", run answers
 * from a system property alone and never contacts a job manager. For any other action it looks up
 * the named job manager on localhost and passes it to runOnJobManager, which sets or reads the
 * cluster log level and rejects any other action with a localized exception. The hostname given to
 * setRemoteHostname only changes the pre-run description and the toString text. The two retry
 * overrides return fixed values of 10000 and 2000.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

/**
 * Represents a cluster logs command
 */
public final class ClusterLogsCommand extends MDCSCommand
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Starts empty so that getPreRunDescription falls back to the localhost message until
     * setRemoteHostname supplies a name.
     */
    private String fRemoteHostname = "";
    /**
     * Matched by exact, case-sensitive equality in run and runOnJobManager.
     */
    private String fAction = ""; // getLevel, setLevel, getLocation
    /**
     * If this is empty, run replaces it with the default_jobmanager_name system property, which
     * can be null when that property is unset.
     */
    private String fJobManagerName = "";
    /**
     * Only the setLevel action sends this value; getLevel ignores it, but toString still shows it.
     */
    private int    fLogLevel = 0;

    // Create new log command
    public ClusterLogsCommand( String action, int level, String jobManagerName )
    {
        fAction         = action;
        fLogLevel       = level;
        fJobManagerName = jobManagerName;
    }
        
    // Methods used for callback to print info to user
    void                setRemoteHostname(String hostname)
    {
        // Null is stored as empty, so the isEmpty check in getPreRunDescription never meets null.
        if (hostname != null) {
           fRemoteHostname = hostname;
        }
        else {
           fRemoteHostname = "";
        }
    }

    @Override
    public boolean protectedOperation()
    {
        return true;
    }

    @Override
    public String getPreRunDescription()
    {
        // Implicitly use 'localhost' if hostname is not set
        if (fRemoteHostname.isEmpty()) {
            return new RunningClusterLogLevelCommandOnLocalhostMessage().getLocalizedMessage();
        }
        return new RunningClusterLogLevelCommandMessage( fRemoteHostname ).getLocalizedMessage();
    }

    @Override
    public MDCSCommandResults run() throws Exception
    {       
        // If the user only wanted to find where the log file is stored,
        // just find and return without making a call to the job manager directly. 
        if ( fAction.equals( "getLocation" ) ) {
            // The null default means an unset log directory property yields results whose output
            // is null.
            final String value = System.getProperty( "com.mathworks.toolbox.distcomp.logdir", null );
            return ClusterLogsResults.create( value );
        }
        
        // Pick up property default for jobmanager name when none was given
        if ( fJobManagerName.isEmpty() ) {
            // This overwrites the field, so later toString calls show the default name rather than
            // the empty one.
            fJobManagerName = System.getProperty( "com.mathworks.toolbox.distcomp.default_jobmanager_name" );
        }
            
        // Look up the job manager on 'localhost'; if none is found, no results are returned
        TestedJobManager[] jobManagers;
        try {
            // Only localhost is searched, whatever hostname was passed to setRemoteHostname.
            jobManagers = ServiceAccessor.getJobManagers( "localhost", fJobManagerName );
        }
        catch (final UnicastServiceNotFoundException e) {
            // A missing job manager is logged at DistcompLevel.ONE and treated as an empty list,
            // so run returns null instead of throwing.
            jobManagers = new TestedJobManager[] { };
            Logger.log( DistcompLevel.ONE, this, "No job managers found on localhost with name: " + fJobManagerName );
        }

        assert( jobManagers.length < 2 ) : "There cannot be more than one job manager with the same name on the same host";
        MDCSCommandResults results = null;
        // With no job manager, results stays null and run returns null; otherwise the first match
        // is used.
        if ( jobManagers.length > 0 )
            results = runOnJobManager( jobManagers[0]);

        return results;
    }

    private MDCSCommandResults runOnJobManager( final JobManagerLocal jobMgr ) throws InvalidClusterLogCommandException,
                                                                                      CallableExecutionException,
                                                                                      MJSException,
                                                                                      RemoteException
    {
        // Create connection to the JobManager
        JobManagerClient jmgr = new ProxiedJobManagerClient( jobMgr, createCredentialConsumerFactory(),
                                                             new SingleUserCredentialStore() );

        // Process the action and send to UI for display.
        if ( fAction.equals( "setLevel" ) ) {
            // The requested level is echoed back in the results; it is not read back from the
            // cluster.
            jmgr.setClusterLogLevel( fLogLevel );
            return ClusterLogsResults.create( fLogLevel );
        }
        // getLevel
        if ( fAction.equals( "getLevel" ) ) {
            // The level is read through the JobManagerLocal reference directly, not through the
            // proxied client built above.
            int level = jobMgr.getClusterLogLevel();
            return ClusterLogsResults.create( level );
        }
        // Reached for any other action, for example "getlevel" in lower case, because the matching
        // is case-sensitive.
        throw new InvalidClusterLogCommandException( fAction );
    }



    /**
     * For admins we assume we always have enough privileges
     */
    private static CredentialConsumerFactory createCredentialConsumerFactory()
    {
        return CredentialConsumerFactory.TRIVIAL_FACTORY;
    }

    @Override
    public int maxTimeForRemoteTries()
    {
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds()
    {
        return 2000;
    }

    @Override
    public String toString()
    {
        // Built from the fields as they are at call time, so it reflects any default name
        // substituted by run.
        return new ClusterLogsCommandMessage( fJobManagerName,
                                              fRemoteHostname,
                                              fLogLevel ).getLocalizedMessage();
    }

    /**
     * The int level is turned into a decimal string because the message ID is built from string
     * arguments.
     */
    private static final class ClusterLogsCommandMessage extends ControlMessage {
        ClusterLogsCommandMessage( String jobManagerName,
                                   String remoteHostname,
                                   int    logLevel )
        {
            super( new mjs.ClusterLogEntryCommand( jobManagerName,
                                                   remoteHostname,
                                                   Integer.toString( logLevel )) );
        }
    };

    private static final class RunningClusterLogLevelCommandMessage extends ControlMessage {
        RunningClusterLogLevelCommandMessage( String hostname )
        {
            super( new mjs.RunningClusterLogLevelCommand( hostname ));
        }
    }

    private static final class RunningClusterLogLevelCommandOnLocalhostMessage extends ControlMessage {
        RunningClusterLogLevelCommandOnLocalhostMessage()
        {
            super( new mjs.RunningClusterLogLevelCommandOnLocalhost() );
        }
    }

    /**
     * Holds an mjs.InvalidClusterLogCommand ID that names the rejected action; both the plain and
     * the localized accessor return that same ID.
     */
    private static final class InvalidClusterLogCommandException extends ControlMessageException {
        private static final long serialVersionUID = 4760922323133386900L;
        private final BaseMsgID   fBaseMsgID;
        InvalidClusterLogCommandException( String action )
        {
            fBaseMsgID = new mjs.InvalidClusterLogCommand( action );
        }
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    };
}
