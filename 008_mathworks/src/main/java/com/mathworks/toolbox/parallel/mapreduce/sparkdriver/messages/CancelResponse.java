package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * Empty reply type for a cancel request, declaring no fields of its own.
 */
public final class CancelResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

}
