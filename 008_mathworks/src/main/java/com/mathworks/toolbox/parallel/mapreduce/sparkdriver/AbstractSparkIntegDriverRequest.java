package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

/**
 * Base class for all requests sent to the Spark integration driver. This needs to be an abstract
 * class so we can get access to the response type of the derived class to implement the
 * {@link #getResponseClass()} method.
 *
 * @see SparkIntegDriverResponse
 */
public abstract class AbstractSparkIntegDriverRequest<T extends SparkIntegDriverResponse>
    implements SparkIntegDriverRequest
{
    /** Used for correlating requests and responses. */
    private final long fSequenceNumber;

    public AbstractSparkIntegDriverRequest()
    {
        // The ID is drawn once per instance at construction, so a response is matched to the
        // request object it was created for, not to a request type.
        fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
    }

    /**
     * final, so subclasses cannot substitute another number and break request-response
     * correlation.
     */
    @Override
    public final long getSequenceNumber()
    {
        return fSequenceNumber;
    }

    @Override
    public abstract T invoke( SparkIntegDriverContext context );

    @Override
    public abstract Class<T> getResponseClass();
}
