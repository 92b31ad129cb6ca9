/*
 * Asks the driver to combine several non-pair RDDs into one registered under a single output id.
 * The input ids are held in a private list that is copied both when set and when read. As a
 * result, later changes to the caller's list or to a returned list do not alter the request.
 * invoke passes the request to SparkIntegDriverContext.unionRdds.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to union the datasets referenced by the input ids upon the
 * specified output RDD id.
 */
public final class UnionRddsRequest extends AbstractSparkIntegDriverRequest<UnionRddsResponse> {
    
    private static final long serialVersionUID = 1L;
    
    private NonPairRddId fOutputId = null;
    /**
     * This list starts null, and getInputIds copies it with the ArrayList constructor, which
     * throws NullPointerException on null. So setInputIds or withInputIds must run before
     * getInputIds.
     */
    private List<NonPairRddId> fInputIds = null;
    
    public UnionRddsRequest() {
    }
    
    @Override
    public UnionRddsResponse invoke(final SparkIntegDriverContext context) {
        return context.unionRdds(this);
    }
    
    @Override
    public Class<UnionRddsResponse> getResponseClass() {
        return UnionRddsResponse.class;
    }

    public NonPairRddId getOutputId() {
        return fOutputId;
    }
    public void setOutputId(final NonPairRddId id) {
        fOutputId = id;
    }
    
    public UnionRddsRequest withOutputId(final NonPairRddId id) {
        setOutputId(id);
        return this;
    }
    

    public List<NonPairRddId> getInputIds() {
        return new ArrayList<>(fInputIds);
    }
    public void setInputIds(final List<NonPairRddId> list) {
        // Copying here keeps the request's list apart from the caller's. Order and any duplicate
        // ids are kept exactly as given, e.g. [a, b, a] stays three entries.
        fInputIds = new ArrayList<>(list);
    }
    
    public UnionRddsRequest withInputIds(final List<NonPairRddId> list) {
        setInputIds(list);
        return this;
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("UnionRddsRequest{")
               .append("fOutputId=")
               .append(fOutputId)
               .append(", fInputIds=")
               .append(fInputIds)
               .append('}');
        return builder.toString();
    }
}
