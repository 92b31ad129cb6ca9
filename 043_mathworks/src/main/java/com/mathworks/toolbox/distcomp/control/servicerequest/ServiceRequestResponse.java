package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.util.List;

/**
 * Representation of the "response" to a request sent to a remote host.
 */
public class ServiceRequestResponse extends RequestResponse
{
    private ServiceRequest fServiceRequest;
    /**
     * May be null. The requests here always pass null.
     */
    private List<String> fWarnings;
    
    public ServiceRequestResponse( ServiceRequest pSr, boolean pSuccess, Throwable pT,
                                   List<String> pWarnings )
    {
        super( pSuccess, pT );
        fServiceRequest = pSr;
        fWarnings = pWarnings;
    }

    public ServiceRequest getServiceRequest()
    {
        return fServiceRequest;
    }

    /**
     * This returns the throwable that the parent class returned via
     * 'getThrowable'.  When the response is not "successful" this should
     * be the reason why.
     */
    public Throwable getException()
    {
        // This is the same object getThrowable returns, so setThrowable changes it too.
        return super.getThrowable();
    }

    public List<String> getWarnings()
    {
        return fWarnings;
    }
}
