package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.MathWorksClientException;

/**
 * An exception thrown when a web service cannot be called because the client had an
 * error.
 */
public final class ClientErrorException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception.
     * @param msgID message ID for the error
     */
    public ClientErrorException(MathWorksClientException cause,
                                ResourceCatalogMessage msgID) {
        // Only the plain text of msgID fills the ClientError ID. That one filled ID serves both
        // the message and the localized message.
        super(new webservices.ClientError(msgID.getMessage()), cause);
    }
}
