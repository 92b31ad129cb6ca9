/*
 * Request with no fields whose invoke passes itself to the context's checkHasShutdown method and
 * returns the resulting CheckHasShutdownResponse.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * Checks whether or not the MapReduce driver has shutdown.
 */
public final class CheckHasShutdownRequest
        extends AbstractSparkIntegDriverRequest<CheckHasShutdownResponse> {

    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    public CheckHasShutdownResponse invoke(final SparkIntegDriverContext context) {
        // The answer is worked out in the context; this request only selects which context method
        // runs.
        return context.checkHasShutdown(this);
    }

    /** {@inheritDoc} */
    @Override
    public Class<CheckHasShutdownResponse> getResponseClass() {
        return CheckHasShutdownResponse.class;
    }

    @Override
    public String toString() {
        // Fixed text, since the request carries no state to print.
        return "CheckHasShutdownRequest{}";
    }
}
