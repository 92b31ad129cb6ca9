/*
 * Runs a service action on one host as a series of remote control commands. The action is split
 * into atomic actions, and the subclass's getControlCommand turns each one into a start or stop
 * process. call runs the processes in order and waits for each result. throwIfNecessary decides
 * whether a failure aborts the request, and any failure that escapes becomes an unsuccessful
 * response.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.MDCSCommand;
import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.Starter;
import com.mathworks.toolbox.distcomp.control.Stopper;

import java.util.LinkedList;
import java.util.List;

public abstract class ControlServiceRequest extends ServiceRequest
{
    private List<MDCSCommand> fRemoteCommands;

    public ControlServiceRequest( String serviceName, Host host, ServiceAction action )
    {
        super( serviceName, host, action );
    }

    public List<MDCSCommand> getRemoteCommands()
    {
        // Commands are built on the first call and cached. Settings that getControlCommand reads,
        // such as those changed by useMulticast, must be in place before the first
        // getRemoteCommands or call.
        if( fRemoteCommands == null ) {
            fRemoteCommands = createRemoteCommands();
        }
        return fRemoteCommands;
    }

    protected abstract ControlStartStopProcess getControlCommand( boolean isStarting, ConfigRunner config );

    @SuppressWarnings( "unchecked" )
    public ServiceRequestResponse call()
    {
        try {
            for( MDCSCommand cmd : getRemoteCommands() ) {
                try {
                    MDCSFuture future = (MDCSFuture) execute( cmd );
                    future.getResults();
                } catch( Throwable e ) {
                    throwIfNecessary( e );
                }
            }
            return new ServiceRequestResponse( this, true /* success */, null, null );
        } catch( Throwable e ) {
            return failedToExecute( e );
        }
    }

    @Override
    public ServiceRequestResponse failedToExecute( Throwable t )
    {
        return new ServiceRequestResponse( this, false /* success */, t, null );
    }
    
    /**
     * Throw the given Throwable, if necessary.  In derived implementations this
     * method can choose not to throw the Throwable, in which case this method
     * must return a non-null String that starts with "Warning: " indicating
     * why it was not necessary to throw.
     */
    protected String throwIfNecessary( Throwable t ) throws Throwable
    {
        throw t;
    }

    private List<MDCSCommand> createRemoteCommands()
    {
        List<MDCSCommand> output = new LinkedList<MDCSCommand>();
        // For example, HARD_RESTART gives two commands: first a stopping one from a Stopper with
        // clean set (DESTROY), then a starting one from a Starter with clean set (START).
        for( ServiceAction action : getAction().getAtomicActions() ) {
            boolean starting = action.isStarting();
            ControlStartStopProcess command = getControlCommand( starting,
                                                                 starting ? new Starter() : new Stopper() );
            command.setClean( action.needsCheckpointCleaning() );
            command.getInfo().setIsStarting( starting );
            command.getInfo().setRemoteHostname( getHostName() );
            output.add( command );
        }
        return output;
    }
}
