/*
 * Request message asking the context for the next value of an execution named by an ExecutionId,
 * along with a wait time in milliseconds. invoke hands the request to the context's getNextValue
 * method.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.ExecutionId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public class GetNextValueRequest
        extends AbstractSparkIntegDriverRequest<GetNextValueResponse> {

    private static final long serialVersionUID = 1L;

    private ExecutionId fExecutionId = null;

    /**
     * Defaults to 1000 ms, so a request built without withWaitTimeInMillis carries a one-second
     * wait.
     */
    private long fWaitTimeInMillis = 1000;

    @Override
    public GetNextValueResponse invoke(final SparkIntegDriverContext context) {
        return context.getNextValue(this);
    }

    @Override
    public Class<GetNextValueResponse> getResponseClass() {
        return GetNextValueResponse.class;
    }

    public ExecutionId getExecutionId() {
        return fExecutionId;
    }

    public void setExecutionId(final ExecutionId executionId) {
        fExecutionId = executionId;
    }

    public GetNextValueRequest withExecutionId(final ExecutionId executionId) {
        setExecutionId(executionId);
        return this;
    }

    public long getWaitTimeInMillis() {
        return fWaitTimeInMillis;
    }

    /**
     * Accepts any long, including zero or negative values, without validation.
     */
    public void setWaitTimeInMillis(final long waitTimeInMillis) {
        fWaitTimeInMillis = waitTimeInMillis;
    }

    /**
     * Chaining form, e.g. withExecutionId(id).withWaitTimeInMillis(250) carries a 250 ms wait.
     */
    public GetNextValueRequest withWaitTimeInMillis(final long waitTimeInMillis) {
        setWaitTimeInMillis(waitTimeInMillis);
        return this;
    }

    @Override
    public String toString() {
        return "GetNextValueRequest{" +
                "fExecutionId=" + fExecutionId +
                ", fWaitTimeInMillis=" + fWaitTimeInMillis +
                '}';
    }
}
