package com.mathworks.toolbox.distcomp.wsclients;

/**
 * Signifies that some sort of networking error prevented connecting to the user's MDCS
 * and/or the web services.
 * 
 */
public class WSUnknownHostException extends WebServiceException {

    public WSUnknownHostException(Throwable cause, String ipAddress) {
        // The address string is the only argument for the UnknownHost message.
        super(WebServiceErrorCode.UnknownHost, cause, ipAddress);
    }
}
