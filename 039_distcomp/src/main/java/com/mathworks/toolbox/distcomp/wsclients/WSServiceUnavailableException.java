package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.ServiceUnavailableException;

/** 
 * Web service exception thrown to indicate that a service is currently unavailable.
 */
public final class WSServiceUnavailableException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception
     * @param msgID message ID for the error
     */
    public WSServiceUnavailableException(ServiceUnavailableException cause, 
                                         ResourceCatalogMessage msgID) {
        // The plain text of msgID is the only insert of the ServiceUnavailable ID. The cause is
        // attached only as the chained exception.
        super(new webservices.ServiceUnavailable(msgID.getMessage()), cause);
    }

}
