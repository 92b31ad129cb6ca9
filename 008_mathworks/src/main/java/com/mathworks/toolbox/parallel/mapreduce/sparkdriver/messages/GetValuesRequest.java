/*
 * Describes one driver operation that reads a pair RDD, named by its PairRddId input, and yields a
 * non-pair RDD under a NonPairRddId output. A caller fills both ids, usually through the chaining
 * with methods. Then invoke hands the request to SparkIntegDriverContext.getValues, and
 * getResponseClass tells the caller to expect a GetValuesResponse. Both ids start null, and
 * nothing here checks them.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * A request to create an RDD from the values of an existing pair RDD.
 */
public final class GetValuesRequest extends AbstractSparkIntegDriverRequest<GetValuesResponse> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The output id is typed NonPairRddId while the input is a PairRddId, matching a result that
     * holds values without keys.
     */
    private NonPairRddId fOutputId = null;
    private PairRddId fInputId = null;
    
    public GetValuesRequest() {
    }
    
    @Override
    public GetValuesResponse invoke(final SparkIntegDriverContext context) {
        return context.getValues(this);
    }

    @Override
    public Class<GetValuesResponse> getResponseClass() {
        return GetValuesResponse.class;
    }
    

    public NonPairRddId getOutputId() {
        return fOutputId;
    }
    public void setOutputId(final NonPairRddId id) {
        fOutputId = id;
    }
    
    public GetValuesRequest withOutputId(final NonPairRddId id) {
        setOutputId(id);
        return this;
    }
    

    public PairRddId getInputId() {
        return fInputId;
    }
    public void setInputId(final PairRddId id) {
        fInputId = id;
    }
    
    public GetValuesRequest withInputId(final PairRddId id) {
        setInputId(id);
        return this;
    }

    /**
     * Both ids appear in the text, printed as null when unset, e.g.
     * GetValuesRequest{fOutputId=null, fInputId=null} for a fresh request.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GetValuesRequest{")
               .append("fOutputId=")
               .append(fOutputId)
               .append(", fInputId=")
               .append(fInputId)
               .append('}');
        return builder.toString();
    }
}
