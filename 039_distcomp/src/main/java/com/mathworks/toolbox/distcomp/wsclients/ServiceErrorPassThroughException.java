package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.client.core.MathWorksServiceException;

/**
 * An exception wrapping internal web service exceptions, but returning the message
 * from the internal web service error.
 */
public final class ServiceErrorPassThroughException extends WebServiceException {
    private static final long serialVersionUID = 1L;
    private final MathWorksServiceException fMathWorksServiceException;
    
    /**
     * Constructor.
     * @param mwsx the original web service exception.
     */
    public ServiceErrorPassThroughException(MathWorksServiceException mwsx) {
        super(mwsx);
        // Kept so that both message forms can be rebuilt from it on every request.
        fMathWorksServiceException = mwsx;
    }

    /** {@inheritDoc} */
    @Override
    protected BaseMsgID getFilledMessage() {
        // The service exception's own text fills a ServiceError ID, so the service's message
        // reaches the user. The plain and localized forms use the matching getters of the wrapped
        // exception.
        return new webservices.ServiceError(fMathWorksServiceException.getMessage());
    }

    /** {@inheritDoc} */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new webservices.ServiceError(fMathWorksServiceException.getLocalizedMessage());
    }
}
