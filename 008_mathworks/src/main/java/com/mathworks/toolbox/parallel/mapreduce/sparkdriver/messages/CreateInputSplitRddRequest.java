/*
 * Request message that names an output RDD id and an array of location argument strings. invoke
 * passes it to the context's createInputSplitRdd method and returns the reply, whose type
 * getResponseClass reports.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.NonPairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

public final class CreateInputSplitRddRequest
        extends AbstractSparkIntegDriverRequest<CreateInputSplitRddResponse> {

    private static final long serialVersionUID = 1L;

    private NonPairRddId fOutputId = null;

    /**
     * Null until set. The array is stored and returned by reference, so changes the caller makes
     * to it after setting are visible through this request.
     */
    private String[] fLocationArguments = null;

    /** {@inheritDoc} */
    @Override
    public CreateInputSplitRddResponse invoke(final SparkIntegDriverContext context) {
        return context.createInputSplitRdd(this);
    }

    /** {@inheritDoc} */
    @Override
    public Class<CreateInputSplitRddResponse> getResponseClass() {
        return CreateInputSplitRddResponse.class;
    }

    public NonPairRddId getOutputId() {
        return fOutputId;
    }

    public void setOutputId(final NonPairRddId outputId) {
        fOutputId = outputId;
    }

    public CreateInputSplitRddRequest withOutputId(final NonPairRddId id) {
        setOutputId(id);
        return this;
    }

    public String[] getLocationArguments() {
        return fLocationArguments;
    }

    /**
     * No copy and no null check; a null array is kept as null.
     */
    public void setLocationArguments(final String[] locationArguments) {
        fLocationArguments = locationArguments;
    }

    public CreateInputSplitRddRequest withLocationArguments(final String[] locationArguments) {
        setLocationArguments(locationArguments);
        return this;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements, e.g. [a, b], and prints null for a null array,
        // rather than the array's identity hash.
        return "CreateInputSplitRddRequest{" +
                "fOutputId=" + fOutputId +
                ", fLocationArguments=" + java.util.Arrays.toString(fLocationArguments) +
                '}';
    }
}
