/*
 * Wraps a ReadFailureSummary for return to the requester. The field starts null, so a response
 * built without setReadFailureSummary or withReadFailureSummary carries no summary, and readers of
 * getReadFailureSummary must allow for null.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;
import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;

/**
 * The response carrying the ReadFailureSummary.
 */
public final class GetReadFailureSummaryResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

    private ReadFailureSummary fReadFailureSummary = null;
    
    public ReadFailureSummary getReadFailureSummary() {
        return fReadFailureSummary;
    }
    public void setReadFailureSummary(final ReadFailureSummary summary) {
        fReadFailureSummary = summary;
    }
    
    /**
     * Chaining form of the setter; it returns this instance rather than a new one.
     */
    public GetReadFailureSummaryResponse withReadFailureSummary(final ReadFailureSummary summary) {
        setReadFailureSummary(summary);
        return this;
    }
}
