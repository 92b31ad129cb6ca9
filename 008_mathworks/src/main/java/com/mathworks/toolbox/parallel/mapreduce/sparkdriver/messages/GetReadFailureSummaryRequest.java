/*
 * Asks the driver context for its read failure summary. The request holds no fields, so invoke
 * just hands itself to SparkIntegDriverContext.getReadFailureSummary, and getResponseClass names
 * the reply type the caller should expect.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * A request for the ReadFailureSummary.
 */
public final class GetReadFailureSummaryRequest extends AbstractSparkIntegDriverRequest<GetReadFailureSummaryResponse> {
    
    private static final long serialVersionUID = 1L;
    
    public GetReadFailureSummaryRequest() {
    }
    
    @Override
    public GetReadFailureSummaryResponse invoke(final SparkIntegDriverContext context) {
        // The context method chosen here does all the work; the request only selects which
        // operation runs.
        return context.getReadFailureSummary(this);
    }
    
    @Override
    public Class<GetReadFailureSummaryResponse> getResponseClass() {
        return GetReadFailureSummaryResponse.class;
    }
}
