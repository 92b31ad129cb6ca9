package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.MathWorksServiceException;

/**
 * Signifies that a connection attempt was unsuccessful due to an authentication failure.
 * 
 */
public class WSAuthenticationFailureException extends WebServiceException {

    public WSAuthenticationFailureException(MathWorksServiceException cause) {
        super(WebServiceErrorCode.AuthFailure, cause);
        
        // Checked only when assertions are enabled; pass only causes with status 401, as
        // WebServiceInvoker does.
        assert cause.getStatusCode() == 401 : "Exception must be caused by an authentication failure";
    }
}
