/*
 * Request message that names an input RDD id and an output RDD id for a cache step. invoke hands
 * the request itself to the context's cache method and returns whatever CacheResponse that
 * produces, and getResponseClass reports that reply type.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public final class CacheRequest
        extends AbstractSparkIntegDriverRequest<CacheResponse> {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids start null and are set through the setters or the chaining with-methods; nothing
     * here checks that they were set before invoke runs.
     */
    private NonPairRddId fOutputId = null;

    private NonPairRddId fInputId = null;

    /** {@inheritDoc} */
    @Override
    public CacheResponse invoke(final SparkIntegDriverContext context) {
        return context.cache(this);
    }

    /** {@inheritDoc} */
    @Override
    public Class<CacheResponse> getResponseClass() {
        return CacheResponse.class;
    }

    public NonPairRddId getOutputId() {
        return fOutputId;
    }

    public void setOutputId(final NonPairRddId outputId) {
        fOutputId = outputId;
    }

    /**
     * Returns this same instance so calls can chain, e.g. new
     * CacheRequest().withOutputId(out).withInputId(in).
     */
    public CacheRequest withOutputId(final NonPairRddId outputId) {
        setOutputId(outputId);
        return this;
    }

    public NonPairRddId getInputId() {
        return fInputId;
    }

    public void setInputId(final NonPairRddId inputId) {
        fInputId = inputId;
    }

    public CacheRequest withInputId(final NonPairRddId inputId) {
        setInputId(inputId);
        return this;
    }

    @Override
    public String toString() {
        return "CacheRequest{" +
                "fOutputId=" + fOutputId +
                ", fInputId=" + fInputId +
                '}';
    }
}
