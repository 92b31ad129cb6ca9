/*
 * Controls the lookup service, using the host and action of another service request under a fixed
 * service name and config file. Failures during DESTROY and HARD_RESTART become warnings instead
 * of ending the request.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlLookup;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

public final class LookupServiceRequest extends ControlServiceRequest
{
    private static final String sServiceConfigFile = "start-jini.config";
    private static final String sServiceName = "lookup";

    public LookupServiceRequest( ServiceRequest request )
    {
        super( sServiceName, request.getHost(), request.getAction() );
    }
    
    @Override
    public ControlStartStopProcess getControlCommand( boolean isStarting, ConfigRunner config )
    {
        return new ControlLookup( config, isStarting, sServiceConfigFile, getServiceName() );
    }

    @Override
    protected String throwIfNecessary( Throwable t ) throws Throwable
    {
        // For example, a HARD_RESTART whose DESTROY step fails gets back "Warning: " plus the
        // error text and goes on to its START step.
        boolean shouldThrow = getAction() != ServiceAction.DESTROY &&
                              getAction() != ServiceAction.HARD_RESTART;
        if( shouldThrow ) {
            super.throwIfNecessary( t );
        }
        return "Warning: " + t.toString();
    }
}
