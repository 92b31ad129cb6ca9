package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * The response to partition the input RDD by index.
 */
public final class PartitionByIndexResponse extends SparkIntegDriverResponse {
    
    /**
     * Declares no fields of its own beyond those of SparkIntegDriverResponse.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new instance of PartitionByIndexResponse.
     */
    public PartitionByIndexResponse() {
    }
}
