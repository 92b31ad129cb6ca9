/*
 * Controls a job manager service on a host. Static factories choose one of the six service
 * actions, and ControlServiceRequest asks getControlCommand for a job manager start or stop
 * process per atomic action. Every process uses the same config file and service name. Only a
 * START request carries a lookup-hosts setting. It is set to the not-specified value at
 * construction, and useMulticast can change it before the commands are built.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlJobmanager;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

public final class JobManagerServiceRequest extends ControlServiceRequest
{
    private static final String sServiceConfigFile = "start-jobmanager.config";

    private String fLookupHosts;

    private JobManagerServiceRequest( String serviceName, Host host, ServiceAction action )
    {
        super( serviceName, host, action );
        // Makes a START request default to the not-specified lookup value; for any other action
        // this call does nothing and fLookupHosts stays null.
        useMulticast( false );
    }

    public static JobManagerServiceRequest createStartRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.START );
    }

    public static JobManagerServiceRequest createResumeRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.RESUME );
    }

    public static JobManagerServiceRequest createStopRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.STOP );
    }

    public static JobManagerServiceRequest createDestroyRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.DESTROY );
    }

    public static JobManagerServiceRequest createHardRestartRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.HARD_RESTART );
    }

    public static JobManagerServiceRequest createSoftRestartRequest( String serviceName, Host host )
    {
        return new JobManagerServiceRequest( serviceName, host, ServiceAction.SOFT_RESTART );
    }

    public void useMulticast( boolean useIt )
    {
        // RESUME, SOFT_RESTART and HARD_RESTART also produce starting atomic actions, but they
        // keep a null lookup value, and that null is what getControlCommand passes to
        // setLookupHosts.
        if( getAction() != ServiceAction.START ) {
            // Only applies to starting
            return;
        }
        fLookupHosts = useIt ? "USE_MULTICAST" : "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    }

    @Override
    public ControlStartStopProcess getControlCommand( boolean isStarting, ConfigRunner config )
    {
        ControlJobmanager result = new ControlJobmanager( config, isStarting, sServiceConfigFile, getServiceName() );
        if( isStarting ) {
            result.setLookupHosts( fLookupHosts );
        }
        return result;
    }
}
