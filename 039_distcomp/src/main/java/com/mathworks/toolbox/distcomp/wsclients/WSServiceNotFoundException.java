package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.ServiceNotFoundException;

/**
 * Exception thrown when a web service cannot be called because the service could
 * not be found at the specified URL.
 */
public final class WSServiceNotFoundException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception.
     * @param msgID message ID for the error
     */
    public WSServiceNotFoundException(ServiceNotFoundException cause, 
                                      ResourceCatalogMessage msgID) {
        // The text of msgID, not the message of the cause, fills the ServiceNotFound ID, so the
        // user sees the caller's message.
        super(new webservices.ServiceNotFound(msgID.getMessage()), cause);
    }
}
