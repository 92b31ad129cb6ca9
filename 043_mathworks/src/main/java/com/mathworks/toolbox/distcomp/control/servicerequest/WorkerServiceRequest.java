/*
 * Controls a worker service on a host. Each static factory fixes the action and which values are
 * kept. START and HARD_RESTART carry both the job manager name and lookup hosts, RESUME and
 * SOFT_RESTART carry only lookup hosts, and STOP and DESTROY carry neither. For each atomic
 * action, ControlServiceRequest asks getControlCommand for a worker start or stop process built
 * from the stored values.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.ControlWorker;

public final class WorkerServiceRequest extends ControlServiceRequest
{
    private static final String sServiceConfigFile = "start-mlworker.config";
    
    /**
     * Null unless the START or HARD_RESTART factory supplied it.
     */
    private String fJobManagerName;
    private String fLookupHosts;

    private WorkerServiceRequest( String serviceName, Host host, ServiceAction action,
                                  String jobManager, String lookupHosts )
    {
        super( serviceName, host, action );
        fJobManagerName = jobManager;
        fLookupHosts = lookupHosts;
    }

    public static WorkerServiceRequest createStartRequest( String serviceName, Host host,
                                                           String jobManager, String lookupHosts )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.START,
                                         jobManager, lookupHosts );
    }

    public static WorkerServiceRequest createResumeRequest( String serviceName, Host host, String lookupHosts )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.RESUME, null, lookupHosts );
    }

    public static WorkerServiceRequest createStopRequest( String serviceName, Host host )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.STOP, null, null );
    }

    public static WorkerServiceRequest createDestroyRequest( String serviceName, Host host )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.DESTROY, null, null );
    }

    public static WorkerServiceRequest createHardRestartRequest( String serviceName, Host host,
                                                                 String jobManager, String lookupHosts )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.HARD_RESTART,
                                         jobManager, lookupHosts );
    }

    public static WorkerServiceRequest createSoftRestartRequest( String serviceName, Host host, String lookupHosts )
    {
        return new WorkerServiceRequest( serviceName, host, ServiceAction.SOFT_RESTART, null, lookupHosts );
    }

    public void useMulticast( boolean useIt )
    {
        if( getAction() != ServiceAction.START ) {
            // Only applies to starting
            return;
        }
        // This replaces any lookup hosts given to createStartRequest, so call it before the
        // commands are first built.
        fLookupHosts = useIt ? "USE_MULTICAST" : "WORKER_LOOKUP_NOT_SPECIFIED";
    }

    @Override
    public ControlStartStopProcess getControlCommand( boolean isStarting, ConfigRunner config )
    {
        // The final flag is set only for a plain START action
        ControlWorker result = new ControlWorker( config, isStarting, sServiceConfigFile,
                                                  getServiceName(), fJobManagerName,
                                                  getAction() == ServiceAction.START );
        // Only starting steps receive lookup hosts. For HARD_RESTART the START step gets them and
        // the DESTROY step does not; for SOFT_RESTART the RESUME step gets the value given to the
        // factory.
        if( isStarting ) {
            result.setLookupHosts( fLookupHosts );
        }
        return result;
    }
}
