/*
 * Request message carrying the ExecutionId to cancel. invoke passes the request to the context's
 * cancel method and returns its CancelResponse, and getResponseClass names that reply type.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.ExecutionId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public final class CancelRequest
        extends AbstractSparkIntegDriverRequest<CancelResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; invoke does not check it, so the context receives whatever id was stored,
     * possibly null.
     */
    private ExecutionId fExecutionId = null;

    /** {@inheritDoc} */
    @Override
    public CancelResponse invoke(final SparkIntegDriverContext context) {
        return context.cancel(this);
    }

    /** {@inheritDoc} */
    @Override
    public Class<CancelResponse> getResponseClass() {
        return CancelResponse.class;
    }

    public ExecutionId getExecutionId() {
        return fExecutionId;
    }

    public void setExecutionId(final ExecutionId executionId) {
        fExecutionId = executionId;
    }

    /**
     * Chaining form of setExecutionId that returns this instance.
     */
    public CancelRequest withExecutionId(final ExecutionId executionId) {
        setExecutionId(executionId);
        return this;
    }

    @Override
    public String toString() {
        return "CancelRequest{" +
                "fExecutionId=" + fExecutionId +
                '}';
    }
}
