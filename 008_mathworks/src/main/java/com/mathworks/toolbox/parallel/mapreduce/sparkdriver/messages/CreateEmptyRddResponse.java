package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * Empty reply type for an empty-RDD creation request, with no fields of its own.
 */
public final class CreateEmptyRddResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

}
