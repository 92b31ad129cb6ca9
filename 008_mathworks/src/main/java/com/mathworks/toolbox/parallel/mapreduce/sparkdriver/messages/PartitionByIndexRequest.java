/*
 * Asks the driver to repartition a pair RDD into a stated number of partitions and record the
 * result under a second pair id. The caller sets the input id, output id and count, usually by
 * chaining the with methods. Then invoke passes the request to
 * SparkIntegDriverContext.partitionByIndex, and getResponseClass names PartitionByIndexResponse as
 * the reply type. Both ids start null, and the count starts at 0.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * A request to partition the input RDD by index into the specified number of partitions.
 */
public final class PartitionByIndexRequest extends AbstractSparkIntegDriverRequest<PartitionByIndexResponse> {
    
    private static final long serialVersionUID = 1L;
    
    private PairRddId fOutputId = null;
    private PairRddId fInputId = null;
    
    /**
     * The target partition count is stored as given, with no check here for zero or negative
     * values, so a request sent without withNumPartitions carries 0.
     */
    private int fNumPartitions = 0;
    
    public PartitionByIndexRequest() {
    }
    
    @Override
    public PartitionByIndexResponse invoke(final SparkIntegDriverContext context) {
        return context.partitionByIndex(this);
    }
    
    @Override
    public Class<PartitionByIndexResponse> getResponseClass() {
        return PartitionByIndexResponse.class;
    }

    public PairRddId getOutputId() {
        return fOutputId;
    }
    public void setOutputId(final PairRddId id) {
        fOutputId = id;
    }
    
    public PartitionByIndexRequest withOutputId(final PairRddId id) {
        setOutputId(id);
        return this;
    }
    

    public PairRddId getInputId() {
        return fInputId;
    }
    public void setInputId(final PairRddId id) {
        fInputId = id;
    }
    
    public PartitionByIndexRequest withInputId(final PairRddId id) {
        setInputId(id);
        return this;
    }
    

    public int getNumPartitions() {
        return fNumPartitions;
    }
    public void setNumPartitions(final int numPartitions) {
        fNumPartitions = numPartitions;
    }
    
    public PartitionByIndexRequest withNumPartitions(final int numPartitions) {
        setNumPartitions(numPartitions);
        return this;
    }
    
    /**
     * Lists the ids and the count, e.g. PartitionByIndexRequest{fOutputId=null, fInputId=null,
     * fNumPartitions=0} for a fresh request.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("PartitionByIndexRequest{")
               .append("fOutputId=")
               .append(fOutputId)
               .append(", fInputId=")
               .append(fInputId)
               .append(", fNumPartitions=")
               .append(fNumPartitions)
               .append('}');
        return builder.toString();
    }
}
