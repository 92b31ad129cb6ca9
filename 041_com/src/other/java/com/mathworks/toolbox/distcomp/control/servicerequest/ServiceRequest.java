package com.mathworks.toolbox.distcomp.control.servicerequest;

/**
 * The base implementation of a request to perform an action upon a set of services running on a
 * host. The services may include one or more MJSs or MLWorkers that may be local to the client
 * (e.g. a local cluster) or on a server remote to the client.
 * 
 * The action to perform is given by a {@link ServiceAction}.
 * 
 */
public abstract class ServiceRequest extends Request< ServiceRequestResponse > {
    
    /** The action that the MJS should perform on the service. */
    private final ServiceAction fAction;
    
    /** The service or group to which the request is being sent. */
    private final String fServiceName;

    /** The number of services expected after the action is performed. */
    private final int fNumServices;    

    /**
     * Creates a basic action command to be performed on a service.
     * 
     * @param serviceName the name of the service this is targeted at.
     * @param host the host to which this request should be sent.
     * @param action the action to perform on the service.
     * @param numServices the expected number of services after the action is performed.
     */
    protected ServiceRequest( final String serviceName, 
                              final Host host, 
                              final ServiceAction action, 
                              final int numServices ) {
        // None of the arguments are checked here. A null name, action or host is stored as given.
        super( host );

        fAction = action;
        fServiceName = serviceName;
        // numServices is the expected count after the action, not a count of services to act on.
        // It is stored as given, with no range check.
        fNumServices = numServices;
    }
    
    /**
     * Gets the service action that this request will perform.
     * @return the action that the MJS should perform on the service.
     */
    public ServiceAction getAction() {
        return fAction;
    }
    
    /** 
     * Gets the service to which this request is targeted.
     * @return the name of the service.
     */
    public String getServiceName() {
        return fServiceName;
    }
    
    /** Gets the number of expected services after the action is performed
     * @return the number of expected services.
     */
    public int getNumServices() {
        return fNumServices;
    }
    
    /**
     * @return the response to this service request.
     */
    @Override
    public abstract ServiceRequestResponse failedToExecute( final Throwable t );
}
