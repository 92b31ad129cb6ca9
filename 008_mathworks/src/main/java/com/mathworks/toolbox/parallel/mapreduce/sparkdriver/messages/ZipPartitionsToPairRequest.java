/*
 * Request asking the driver context to build a pair RDD, named by an output id, by zipping the
 * partitions of several non-pair RDDs with a serialized function. The ids travel through normal
 * serialization. The function bytes sit in a transient handle and move through the
 * BufferTransferrable hooks: getByteBuffers hands the handle out and clears it, and setByteBuffers
 * puts it back on the receiving side. Only one holder owns the handle at a time; release and
 * getByteBuffers each take it and leave the field null.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ISparkIntegDriverRequest} that zips together the partitions of the input RDDs into a
 * pair RDD using a supplied function.
 */
public final class ZipPartitionsToPairRequest extends AbstractSparkIntegDriverRequest<ZipPartitionsToPairResponse>
    implements BufferTransferrable {

    private static final long serialVersionUID = 2L;

    private PairRddId fOutputId = null;
    private List<NonPairRddId> fInputIds = null;
    /**
     * Transient, so default serialization drops it, and it crosses only through getByteBuffers and
     * setByteBuffers. Null means no function is held.
     */
    private transient ByteBufferHandle fFunctionHandle = null;

    @Override
    public ZipPartitionsToPairResponse invoke(final SparkIntegDriverContext context) {
        return context.zipPartitionsToPair(this);
    }

    @Override
    public Class<ZipPartitionsToPairResponse> getResponseClass() {
        return ZipPartitionsToPairResponse.class;
    }

    public PairRddId getOutputId() {
        return fOutputId;
    }

    public void setOutputId(final PairRddId val) {
        fOutputId = val;
    }

    public ZipPartitionsToPairRequest withOutputId(final PairRddId val) {
        setOutputId(val);
        return this;
    }

    public List<NonPairRddId> getInputIds() {
        // Copies on both read and write so callers cannot change the stored list; new ArrayList on
        // a null list throws NullPointerException, so setInputIds must run before this getter.
        return new ArrayList<NonPairRddId>(fInputIds);
    }

    public void setInputIds(final List<NonPairRddId> val) {
        fInputIds = new ArrayList<NonPairRddId>(val);
    }

    public ZipPartitionsToPairRequest withInputIds(final List<NonPairRddId> val) {
        setInputIds(val);
        return this;
    }

    /**
     * @return a <b>handle</b> to the function for zipping together the input RDDs.
     */
    public ByteBufferHandle releaseFunctionHandle() {
        // Takes the handle out and nulls the field, so the caller now owns it and a second call
        // returns null.
        final ByteBufferHandle result = fFunctionHandle;
        fFunctionHandle = null;
        return result;
    }

    /**
     * @param val a <b>handle</b> to the function for zipping together the input RDDs.
     */
    public void attachFunctionHandle(final ByteBufferHandle val) {
        // Only one handle may be attached at a time; with assertions enabled, attaching again
        // before a release fails here.
        assert fFunctionHandle == null;
        fFunctionHandle = val;
    }

    public ZipPartitionsToPairRequest withFunctionHandle(final ByteBufferHandle val) {
        attachFunctionHandle(val);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
            "fOutputId=" + fOutputId +
            ", fInputIds=" + fInputIds +
            ", fFunctionHandle=" + fFunctionHandle +
            '}';
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        ByteBufferHandle[] result;
        // With no handle the result is an empty array; otherwise it holds one element and the
        // field is cleared, so the buffer is handed on once.
        if (fFunctionHandle == null) {
            result = new ByteBufferHandle[0];
        } else {
            result = new ByteBufferHandle[] { fFunctionHandle };
            fFunctionHandle = null;
        }
        return result;
    }

    public void setByteBuffers(final ByteBufferHandle[] inputs) {
        if (inputs.length == 0) {
            fFunctionHandle = null;
        } else {
            // At most one buffer is expected, matching what getByteBuffers produces; more fail
            // this assertion when assertions are enabled.
            assert inputs.length == 1;
            fFunctionHandle = inputs[0];
        }
    }
}
