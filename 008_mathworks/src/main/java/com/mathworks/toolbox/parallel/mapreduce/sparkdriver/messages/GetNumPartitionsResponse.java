/*
 * Carries a partition count back from the driver as a response object. The count starts at 0 until
 * setNumPartitions or the chaining withNumPartitions stores one, and toString prints it.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * The response containing the number of partitions.
 */
public final class GetNumPartitionsResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

    private int fNumPartitions = 0;
    
    public GetNumPartitionsResponse() {
    }
    
    public int getNumPartitions() {
        return fNumPartitions;
    }
    public void setNumPartitions(final int numPartitions) {
        fNumPartitions = numPartitions;
    }
    
    /**
     * Returns this same instance, so a reply can be built in one expression, e.g. new
     * GetNumPartitionsResponse().withNumPartitions(8) yields a response whose getNumPartitions is
     * 8.
     */
    public GetNumPartitionsResponse withNumPartitions(final int numPartitions) {
        setNumPartitions(numPartitions);
        return this;
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GetNumPartitionsResponse{")
               .append("fNumPartitions=")
               .append(fNumPartitions)
               .append('}');
        return builder.toString();
    }
}
