package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.MathWorksClientException;

/**
 * Signifies that a client-side error caused an exception to occur during a call to the MoW
 * Cloud Console web service.
 * 
 */
public class ClientErrorException extends WebServiceException {

    /**
     * Wraps a client-side failure; the ClientError message gets no arguments.
     */
    public ClientErrorException(MathWorksClientException cause) {
        super(WebServiceErrorCode.ClientError, cause);
    }
}
