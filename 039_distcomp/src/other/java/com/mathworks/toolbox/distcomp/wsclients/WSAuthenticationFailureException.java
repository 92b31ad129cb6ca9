package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.MathWorksServiceException;

/** 
 * Exception thrown to indicate an authentication failure in a web service call.
 */
public final class WSAuthenticationFailureException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception.
     * @param msgID message resource key for the cause.
     */
    public WSAuthenticationFailureException(MathWorksServiceException cause, 
                                            ResourceCatalogMessage msgID) {
        super(new webservices.AuthFailure(msgID.getMessage()), cause);
        // This is checked only when assertions are enabled. Callers must pass a service exception
        // with HTTP status 401, as WebServiceInvoker does.
        assert cause.getStatusCode() == 401 : "Exception must be caused by an " 
                    + "authentication failure";
    }

}
