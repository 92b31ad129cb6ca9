/*
 * Request message asking the context to create an empty RDD under a chosen output id with a given
 * partition count. invoke hands the request to the context's createEmptyRdd method and returns its
 * reply.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public final class CreateEmptyRddRequest
        extends AbstractSparkIntegDriverRequest<CreateEmptyRddResponse> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Null until set through setOutputId or withOutputId.
     */
    private NonPairRddId fOutputId = null;

    /**
     * Defaults to zero; no range check happens here, so zero or negative counts reach the context
     * unchanged.
     */
    private int fNumPartitions = 0;

    /** {@inheritDoc} */
    @Override
    public CreateEmptyRddResponse invoke(final SparkIntegDriverContext context) {
        return context.createEmptyRdd(this);
    }

    @Override
    public Class<CreateEmptyRddResponse> getResponseClass() {
        return CreateEmptyRddResponse.class;
    }

    public NonPairRddId getOutputId() {
        return fOutputId;
    }

    public void setOutputId(final NonPairRddId outputId) {
        fOutputId = outputId;
    }

    public CreateEmptyRddRequest withOutputId(final NonPairRddId id) {
        setOutputId(id);
        return this;
    }

    public int getNumPartitions() {
        return fNumPartitions;
    }

    public void setNumPartitions(final int numPartitions) {
        fNumPartitions = numPartitions;
    }
    
    /**
     * Returns this instance so calls chain, e.g. withOutputId(id).withNumPartitions(4) yields a
     * request for four partitions.
     */
    public CreateEmptyRddRequest withNumPartitions(final int numPartitions) {
        setNumPartitions(numPartitions);
        return this;
    }
    
    @Override
    public String toString() {
        return "CreateEmptyRddRequest{" +
                "fOutputId=" + fOutputId +
                ", fNumPartitions=" + fNumPartitions +
                '}';
    }
    
}
