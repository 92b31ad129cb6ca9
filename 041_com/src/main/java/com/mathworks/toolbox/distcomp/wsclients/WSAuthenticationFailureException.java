/*
 * Wraps a service failure with HTTP status 401 in a web service exception whose message is the
 * AuthenticationFailure resource filled with the caller's catalog message text.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.MathWorksServiceException;

public final class WSAuthenticationFailureException extends SimpleWebServiceException {

    private static final long serialVersionUID = 1L;

    public WSAuthenticationFailureException(final MathWorksServiceException e, final ResourceCatalogMessage resourceCatalogMessage) {
        super(new webservices.AuthenticationFailure(resourceCatalogMessage.getMessage()), e);
        // Checked only with assertions enabled; WebServiceInvoker builds this only in its 401
        // branch.
        assert e.getStatusCode() == 401 : "Exception must be caused by an authentication failure";
    }

}
