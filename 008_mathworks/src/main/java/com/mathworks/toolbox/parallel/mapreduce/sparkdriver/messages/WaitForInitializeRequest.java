/*
 * Request message that passes itself to the driver context's waitForInitialize and names
 * WaitForInitializeResponse as its reply type. Its only payload is a wait time in milliseconds,
 * which can be set through withWaitTimeInMillis before the request is sent.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * {@link ISparkIntegDriverRequest} to block until the server is fully initialized.
 */
public class WaitForInitializeRequest extends AbstractSparkIntegDriverRequest<WaitForInitializeResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 1000 ms, so a request built without a setter call carries a one-second wait; no
     * check here rejects zero or negative values.
     */
    private long fWaitTimeInMillis = 1000L;

    @Override
    public WaitForInitializeResponse invoke(final SparkIntegDriverContext context) {
        return context.waitForInitialize(this);
    }

    @Override
    public Class<WaitForInitializeResponse> getResponseClass() {
        return WaitForInitializeResponse.class;
    }

    /**
     * @return the wait time in milliseconds.
     */
    public long getWaitTimeInMillis() {
        return fWaitTimeInMillis;
    }

    public void setWaitTimeInMillis(final long val) {
        fWaitTimeInMillis = val;
    }

    /**
     * Returns this same instance so construction can be chained, e.g. new
     * WaitForInitializeRequest().withWaitTimeInMillis(5000).
     */
    public WaitForInitializeRequest withWaitTimeInMillis(final long val) {
        setWaitTimeInMillis(val);
        return this;
    }

    @Override
    public String toString() {
        return "WaitForInitializeRequest{" +
            "fWaitTimeInMillis=" + fWaitTimeInMillis +
            '}';
    }
}
