/*
 * Asks the driver to apply a function to a non-pair input RDD and register the result under a
 * non-pair output id. The function travels as a ByteBufferHandle in a transient field, so Java
 * serialization leaves it out. Instead, getByteBuffers hands the handle out for separate transfer,
 * and setByteBuffers puts it back on the receiving side. The handle has one owner at a time:
 * releaseFunctionHandle and getByteBuffers clear the field as they return it, and
 * attachFunctionHandle expects it empty.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * A request to apply the specified function to the partitions of the input RDD id
 * upon the specified output RDD id.
 */
public class MapPartitionsWithIndexRequest extends AbstractSparkIntegDriverRequest<MapPartitionsWithIndexResponse> implements BufferTransferrable {
    
    private static final long serialVersionUID = 2L;
    
    private NonPairRddId fOutputId = null;
    private NonPairRddId fInputId = null;
    
    /**
     * This field is null after ordinary deserialization until setByteBuffers or
     * attachFunctionHandle supplies a handle.
     */
    private transient ByteBufferHandle fFunctionHandle = null;
    
    public MapPartitionsWithIndexRequest() {
    }
    
    @Override
    public MapPartitionsWithIndexResponse invoke(final SparkIntegDriverContext context) {
        return context.mapPartitionsWithIndex(this);
    }
    
    @Override
    public Class<MapPartitionsWithIndexResponse> getResponseClass() {
        return MapPartitionsWithIndexResponse.class;
    }

    public NonPairRddId getOutputId() {
        return fOutputId;
    }
    public void setOutputId(final NonPairRddId id) {
        fOutputId = id;
    }
    
    public MapPartitionsWithIndexRequest withOutputId(final NonPairRddId id) {
        setOutputId(id);
        return this;
    }
    

    public NonPairRddId getInputId() {
        return fInputId;
    }
    public void setInputId(final NonPairRddId id) {
        fInputId = id;
    }
    
    public MapPartitionsWithIndexRequest withInputId(final NonPairRddId id) {
        setInputId(id);
        return this;
    }
    

    /**
     * Hands the handle to the caller and clears the field, so a second call returns null. For
     * example, after withFunctionHandle(h), the first call yields h and the next yields null.
     */
    public ByteBufferHandle releaseFunctionHandle() {
        final ByteBufferHandle bufferHandle = fFunctionHandle;
        fFunctionHandle = null;
        return bufferHandle;
    }
    public void attachFunctionHandle(final ByteBufferHandle bufferHandle) {
        // This check only runs when assertions are enabled; without them an earlier handle is
        // simply replaced.
        assert fFunctionHandle == null;
        fFunctionHandle = bufferHandle;
    }
    
    public MapPartitionsWithIndexRequest withFunctionHandle(final ByteBufferHandle bufferHandle) {
        attachFunctionHandle(bufferHandle);
        return this;
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("MapPartitionsWithIndexRequest{")
               .append("fOutputId=")
               .append(fOutputId)
               .append(", fInputId=")
               .append(fInputId)
               .append(", fFunctionHandle=")
               .append(fFunctionHandle)
               .append('}');
        return builder.toString();
    }
    
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        // With no handle the result is an empty array rather than null, so callers can loop over
        // it without a check.
        if (fFunctionHandle == null) {
            return new ByteBufferHandle[0];
        }
        else {
            final ByteBufferHandle[] handles = new ByteBufferHandle[] { fFunctionHandle };
            // Clearing the field passes ownership to the caller, so the same buffer is not handed
            // out twice.
            fFunctionHandle = null;
            return handles;
        }
    }
    public void setByteBuffers(final ByteBufferHandle[] handles) {
        // An empty array means no function was sent. Otherwise exactly one handle is expected,
        // matching what getByteBuffers produces.
        if (handles.length == 0) {
            fFunctionHandle = null;
        }
        else {
            assert handles.length == 1;
            fFunctionHandle = handles[0];
        }
    }
}
