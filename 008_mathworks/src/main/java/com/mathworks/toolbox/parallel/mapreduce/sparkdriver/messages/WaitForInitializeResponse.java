/*
 * Reply to a wait-for-initialize request that holds a single flag reporting whether initialization
 * is done, with a fluent setter for building it.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * Response for {@link WaitForInitializeRequest}.
 */
public class WaitForInitializeResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so a response whose flag is never set reports not done.
     */
    private boolean fIsDone = false;

    public boolean isDone() {
        return fIsDone;
    }

    public void setDone(final boolean val) {
        fIsDone = val;
    }

    /**
     * Returns this instance so the flag can be set while constructing the reply.
     */
    public WaitForInitializeResponse withDone(final boolean val) {
        setDone(val);
        return this;
    }

    @Override
    public String toString() {
        return "WaitForInitializeResponse{" +
            "fIsDone=" + fIsDone +
            '}';
    }
}
