/*
 * Request message for a partition count that names its input as either a non-pair or a pair RDD
 * id. invoke passes it to the context's getNumPartitions method. Each setInputId overload clears
 * the other field, so at most one id is non-null.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public final class GetNumPartitionsRequest
        extends AbstractSparkIntegDriverRequest<GetNumPartitionsResponse> {

    private static final long serialVersionUID = 2L;

    /**
     * Both are null until a setter runs; after any setter call at most one of the two is non-null.
     */
    private NonPairRddId fNonPairInputId = null;

    private PairRddId fPairInputId = null;

    /** {@inheritDoc} */
    @Override
    public GetNumPartitionsResponse invoke(final SparkIntegDriverContext context) {
        return context.getNumPartitions(this);
    }

    /** {@inheritDoc} */
    @Override
    public Class<GetNumPartitionsResponse> getResponseClass() {
        return GetNumPartitionsResponse.class;
    }

    public NonPairRddId getNonPairInputId() {
        return fNonPairInputId;
    }

    public void setInputId(final NonPairRddId inputId) {
        fNonPairInputId = inputId;
        fPairInputId = null;
    }

    public GetNumPartitionsRequest withInputId(final NonPairRddId inputId) {
        setInputId(inputId);
        return this;
    }

    public PairRddId getPairInputId() {
        return fPairInputId;
    }

    /**
     * Passing a PairRddId here clears a previously set non-pair id, e.g.
     * withInputId(nonPair).withInputId(pair) leaves only the pair id.
     */
    public void setInputId(final PairRddId inputId) {
        fNonPairInputId = null;
        fPairInputId = inputId;
    }

    public GetNumPartitionsRequest withInputId(final PairRddId inputId) {
        setInputId(inputId);
        return this;
    }

    @Override
    public String toString() {
        return "GetNumPartitionsRequest{" +
                "fNonPairInputId=" + fNonPairInputId +
                ", fPairInputId=" + fPairInputId +
                '}';
    }
}
