package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceAction;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import java.util.List;
import java.util.Vector;

import net.jini.config.ConfigurationException;

/**
 * A class for creating commands to be run on the remote host.
 */
public class RemoteCommandFactory {

    /**
     * Creates a list of remote commands for starting, stopping, etc services
     * on the indicated remote host, as indicated in the request object.
     */
    public static List<RemoteCommand> createRemoteCommands(final ServiceRequest request) {
        final List<RemoteCommand> commands = new Vector<RemoteCommand>();
        
        final List<ServiceAction> subList = request.getAction().getAtomicActions();
        
        for (ServiceAction action : subList) {
            boolean isStarting = action.isStarting();   
            ControlStartStopProcess cssp = request.getControlCommand(isStarting, 
                                                                     (isStarting) ? new Starter() : new Stopper());
            cssp.setClean(action.needsCheckpointCleaning());           
            cssp.getInfo().setIsStarting(isStarting);
            cssp.getInfo().setRemoteHostname(request.getHostName());
            cssp.getInfo().setRemoteCommandPort(request.getRemoteCommandPort());
            commands.add(cssp);
        }
        
        return commands;
    }
    
    /**
     * Return the RemoteCommand as configured in the mdce_def file.
     */
    public static RemoteCommand createRemoteCommand(final ConfigFileWrapper config) throws ConfigurationException {
        return CommandConfigParser.createRemoteCommand(config);
    }
    
    public static RemoteCommand createStatusCommand(final int backendPort, final String hostname) {
        StatusCommand statusCmd = new StatusCommand(backendPort);
        statusCmd.produceStatusRequestResponse(true);
        statusCmd.setUserSpecifiedHostName(hostname);
        return statusCmd;
    }
    
    public static RemoteCommand createStatusCommand(final ConfigFileWrapper config) throws ConfigurationException {
        return StatusConfigParser.createStatusCommand(config);
    }
}
