package com.mathworks.toolbox.distcomp.control.servicerequest;

/**
 * Representation of a request to act on a service on a remote host.
 */
abstract public class ServiceRequest extends Request<ServiceRequestResponse>
{
    /**
     * Fixed at construction. Subclasses branch on it to decide lookup hosts and error handling.
     */
    private ServiceAction fAction; 
    private String fServiceName;

    protected ServiceRequest( String serviceName, Host host, ServiceAction action )
    {
        super( host );
        fAction = action;
        fServiceName = serviceName;
    }

    public ServiceAction getAction()
    {
        return fAction;
    }

    public String getServiceName()
    {
        return fServiceName;
    }

    /**
     * Build the response for a request that failed with the given Throwable.
     */
    @Override
    public abstract ServiceRequestResponse failedToExecute( Throwable t );
}
