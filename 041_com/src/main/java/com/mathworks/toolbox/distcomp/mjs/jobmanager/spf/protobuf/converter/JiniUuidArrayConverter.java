/*
 * Converts arrays of Jini Uuids to and from the protobuf UuidArray message, passing each element
 * through JiniUuidConverter and keeping element order.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public final class JiniUuidArrayConverter implements SymmetricProtoJavaConverter<Properties.UuidArray, Uuid[]> {
    @Override
    public Uuid[] fromProto(final Properties.UuidArray protoData) {
        // One element converter serves the whole array.
        final JiniUuidConverter converter = new JiniUuidConverter();
        return protoData.getValuesList().stream().map(converter::fromProto).toArray(Uuid[]::new);
    }

    @NotNull
    @Override
    public Properties.UuidArray toProto(final Uuid[] javaData) {
        final Properties.UuidArray.Builder builder = Properties.UuidArray.newBuilder();
        // A null array becomes an empty message, so fromProto later returns a zero-length array
        // rather than null.
        if (javaData != null) {
            final JiniUuidConverter converter = new JiniUuidConverter();
            Arrays.stream(javaData).map(converter::toProto).forEach(builder::addValues);
        }
        return builder.build();
    }
}
