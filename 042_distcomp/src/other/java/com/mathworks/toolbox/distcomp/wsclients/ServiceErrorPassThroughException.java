package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.MathWorksServiceException;

/**
 * Signifies that an error occurred when calling the MATLAB Distributed Computing Server
 * web service and the client is going to create the exception using the error code and 
 * message returned by the service
 * 
 */
public class ServiceErrorPassThroughException extends WebServiceException {

    /**
     * Kept so both message methods can read the service's own message text.
     */
    private final MathWorksServiceException fMathWorksServiceException;
    
    // The cause is logged outside this class.
    public ServiceErrorPassThroughException(MathWorksServiceException mathWorksException) {
        super(WebServiceErrorCode.ServiceError, mathWorksException);
        fMathWorksServiceException = mathWorksException;
    }
    
    @Override    
    public String getMessage() {
        // The service's message becomes the only argument of the ServiceError template, replacing
        // the superclass's empty argument list.
        return getErrorMessageCreator().createMessage(fMathWorksServiceException.getMessage());
    }

    @Override
    public String getLocalizedMessage() {
        // Same as getMessage, but the localized form is used on both sides.
        return getErrorMessageCreator().createLocalizedMessage(fMathWorksServiceException.getLocalizedMessage());
    }
}
