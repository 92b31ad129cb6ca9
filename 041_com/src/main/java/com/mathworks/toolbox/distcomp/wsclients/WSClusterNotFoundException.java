package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.MathWorksServiceException;

/**
 * The cloud centre knows no cluster by the name or id the call gave.
 */
public class WSClusterNotFoundException extends SimpleWebServiceException {

    private static final long serialVersionUID = 1L;

    public WSClusterNotFoundException(final MathWorksServiceException exception) {
        super(new webservices.ClusterNotFound(), exception);
    }
}
