/*
 * Converts int arrays to and from the protobuf IntArray message, whose repeated values keep array
 * order.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class IntArrayConverter implements SymmetricProtoJavaConverter<Properties.IntArray, int[]> {
    @NotNull
    @Override
    public Properties.IntArray toProto(final int[] javaData) {
        Properties.IntArray.Builder protoIntArrayBuilder = Properties.IntArray.newBuilder();
        // A null array is sent as an empty message, so fromProto returns it as an empty array, not
        // null.
        if (javaData != null) {
            Arrays.stream(javaData).forEach(protoIntArrayBuilder::addValues);
        }
        return protoIntArrayBuilder.build();
    }

    @Override
    public int[] fromProto(final Properties.IntArray protoData) {
        // Unboxes each repeated value; {3, 1} sent out comes back as {3, 1}.
        return protoData.getValuesList().stream().mapToInt(Integer::intValue).toArray();
    }
}
