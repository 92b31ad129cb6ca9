package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;

/**
 * Web service exception thrown to indicate that the host could not be connected to.
 */
public final class WSUnknownHostException extends SimpleWebServiceException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * @param cause the original web service exception.
     * @param host the host in the URL that could not be contacted.
     */
    public WSUnknownHostException(Throwable cause, String host) {
        // host is the only insert of the UnknownHost message, in both the plain and the localized
        // form.
        super(new webservices.UnknownHost(host), cause);
    }

}
