package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.ShellFuture;

import java.util.LinkedList;
import java.util.List;

/**
 * Attempt to control MDCS services remotely from a host other than the one that is local to MDCS.
 */
public class MDCSServiceRequest extends ServiceRequest
{
    private static final String SERVICE_NAME = "MDCE";

    /**
     * One shell command per atomic action. They are built in the constructor and run in list order
     * by call().
     */
    private final List<MdceShellCommand> fRemoteCommands;

    /**
     * Implementation of the remote-execution of the MDCS program 'mdce'.
     */
    private MDCSServiceRequest( Host host, ServiceAction action )
    {
        super( SERVICE_NAME, host, action );
        assert false :
            "Remote starting and stopping of MDCS services" +
            "from AdminCenter has not been implemented yet.";

        // No MATLAB root is known here, so 'mdce' is taken from the system path
        String matlabRoot = null;

        // Populate list of commands we need to run for this action
        fRemoteCommands = new LinkedList<MdceShellCommand>();
        // The first argument is "start" or "stop", and "-clean" appears only when the atomic
        // action needs checkpoint cleaning. For example, HARD_RESTART gives "stop -clean" and then
        // "start -clean".
        for( ServiceAction atomicAction : action.getAtomicActions() ) {
            List<String> args = new LinkedList<String>();
            args.add( atomicAction.isStarting() ? "start" : "stop" );
            if( atomicAction.needsCheckpointCleaning() ) { args.add( "-clean" ); }
            // A null MATLAB root makes MdceShellCommand use the bare "mdce" or "mdce.bat" name.
            fRemoteCommands.add( new MdceShellCommand( matlabRoot, args ) );
        }
    }

    /**
     * Static constructor for a request object to start services
     */
    public static MDCSServiceRequest createStartRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.START );
    }

    /**
     * Static constructor for a request object to resume services
     */
    public static MDCSServiceRequest createResumeRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.RESUME );
    }

    /**
     * Static constructor for a request object to stop servers
     */
    public static MDCSServiceRequest createStopRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.STOP );
    }

    /**
     * Static constructor for a request object to destroy servers
     */
    public static MDCSServiceRequest createDestroyRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.DESTROY );
    }

    /**
     * Static constructor for a request object to hard restart servers
     */
    public static MDCSServiceRequest createHardRestartRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.HARD_RESTART );
    }

    /**
     * Static constructor for a request object to soft restart servers
     */
    public static MDCSServiceRequest createSoftRestartRequest( Host host )
    {
        return new MDCSServiceRequest( host, ServiceAction.SOFT_RESTART );
    }

    /**
     * Actually send the request to the host and await completion
     */
    public ServiceRequestResponse call()
    {
        try {
            // For each "atomic" command we need to run, wait for it to finish.
            // The commands are run in the order they appear in the list.
            for( MdceShellCommand command : fRemoteCommands ) {
                // awaitEnd blocks until the process ends, so each command finishes before the next
                // one starts. Only a thrown exception turns into a failed response.
                ShellFuture future = (ShellFuture) execute( command );
                future.awaitEnd();
            }
            return new ServiceRequestResponse( this, true /* success */, null, null );
        } catch( Throwable t ) {
            // The first failure skips the remaining commands.
            return failedToExecute( t );
        }
    }

    @Override
    public ServiceRequestResponse failedToExecute( Throwable t )
    {
        return new ServiceRequestResponse( this, false /* success */, t, null );
    }
}
