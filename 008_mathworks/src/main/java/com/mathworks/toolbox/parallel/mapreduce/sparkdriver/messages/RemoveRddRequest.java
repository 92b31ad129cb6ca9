/*
 * Names the RDD to drop through a NonPairRddId, a PairRddId or both, since the two kinds of id sit
 * in separate fields that start null. invoke passes the request to
 * SparkIntegDriverContext.removeRdd, and getResponseClass names RemoveRddResponse as the reply.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * A request that removes the RDD associated with the specified id.
 */
public final class RemoveRddRequest extends AbstractSparkIntegDriverRequest<RemoveRddResponse> {
    
    private static final long serialVersionUID = 1L;

    private NonPairRddId fRddId = null;
    private PairRddId fPairRddId = null;
    
    public RemoveRddRequest() {
    }
    
    @Override
    public RemoveRddResponse invoke(final SparkIntegDriverContext context) {
        return context.removeRdd(this);
    }
    
    @Override
    public Class<RemoveRddResponse> getResponseClass() {
        return RemoveRddResponse.class;
    }
    

    public NonPairRddId getRddId() {
        return fRddId;
    }
    public void setRddId(final NonPairRddId rddId) {
        fRddId = rddId;
    }
    
    public RemoveRddRequest withRddId(final NonPairRddId rddId) {
        setRddId(rddId);
        return this;
    }
    

    public PairRddId getPairRddId() {
        return fPairRddId;
    }
    /**
     * This overloads setRddId by argument type. A PairRddId lands in fPairRddId and is read back
     * through getPairRddId, while the NonPairRddId overload fills fRddId.
     */
    public void setRddId(final PairRddId pairRddId) {
        fPairRddId = pairRddId;
    }
    
    /**
     * The compile-time type of the argument picks which overload, and so which field, is set.
     */
    public RemoveRddRequest withRddId(final PairRddId pairRddId) {
        setRddId(pairRddId);
        return this;
    }
    
}
