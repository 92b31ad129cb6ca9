package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;

/**
 * Signifies that an error occured when communicating with the MATLAB Central web services
 * because proxy information was not supplied or was invalid.
 * 
 */
public class WSProxyAuthenticationRequiredException extends WebServiceException {

    public WSProxyAuthenticationRequiredException(ProxyAuthenticationRequiredException cause) {
        // No message arguments are passed, so the ProxyFailure text cannot include details from
        // the cause.
        super(WebServiceErrorCode.ProxyFailure, cause);
    }
}
