/*
 * Wraps a cloud center NotAuthorizedException, kept as cause, with the NotAuthorized resource as
 * its message.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.clients.cloudcenter.NotAuthorizedException;

public class WSNotAuthorizedException extends SimpleWebServiceException {

    public WSNotAuthorizedException(NotAuthorizedException exception) {
        super(new webservices.NotAuthorized(), exception);
    }
}
