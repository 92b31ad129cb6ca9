package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ControlSender;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.ControlWorkerGroup;

public class WorkerGroupServiceRequest extends ControlServiceRequest {

    private static final String SERVICE_CONFIG_FILE = "start-workergroup.config";

    static {
        // Registering the protocol once, when the class is first initialized, ensures it is in
        // place before any worker group request can be created or sent.
        ControlSender.registerProtocol();
    }

    private WorkerGroupServiceRequest( final String serviceName, 
                                       final Host host, 
                                       final ServiceAction action ) {
        super( serviceName, host, action );
    }
    
    /**
     * Creates a command to stop a worker group if it is currently empty.
     * 
     * @param groupName the name of the worker group to stop.
     * @param host the host running the worker group.
     * @param makeAvailable whether to destroy the group rather than just stop it.
     * 
     * @return a command to stop a worker group if it is currently empty.
     */
    public static WorkerGroupServiceRequest createStopIfEmptyRequest( final String groupName, 
                                                                      final Host host, 
                                                                      final boolean makeAvailable ) {
            
        // makeAvailable true selects DESTROY and false selects STOP. The group name becomes the
        // service name of the request.
        ServiceAction action = makeAvailable ? ServiceAction.DESTROY : ServiceAction.STOP;
        return new WorkerGroupServiceRequest( groupName, host, action );
    }
    
    @Override
    public ControlStartStopProcess getControlCommand( boolean toStart ) {
        // The same "start-workergroup.config" file is used whether toStart is true or false. Only
        // the flag tells ControlWorkerGroup which way to go.
        final ControlWorkerGroup controlWorkerGroup = 
            new ControlWorkerGroup( toStart, SERVICE_CONFIG_FILE, getServiceName() );
        return controlWorkerGroup;
    }
}
