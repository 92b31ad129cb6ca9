package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;

/**
 * Exception thrown to indicate a proxy authentication failure on a web service call.
 */
public final class WSProxyAuthenticationRequiredException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception.
     * @param msgID Message ID for the error.
     */
    public WSProxyAuthenticationRequiredException(ProxyAuthenticationRequiredException cause, 
                                                  ResourceCatalogMessage msgID) {
        // The plain text of msgID becomes the only insert of a ProxyFailure ID. The cause is kept
        // only as the chained exception.
        super(new webservices.ProxyFailure(msgID.getMessage()), cause);
    }

}
