/*
 * Converts between Java byte arrays and protobuf ByteString, with a static entry point that other
 * converters call directly.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.google.protobuf.ByteString;

import org.jetbrains.annotations.NotNull;

public final class ByteArrayConverter implements SymmetricProtoJavaConverter<ByteString, byte[]> {
    @Override
    @NotNull
    public ByteString toProto(final byte[] javaData) {
        return convertToProto(javaData);
    }

    @Override
    public byte[] fromProto(final ByteString protoData) {
        return protoData.toByteArray();
    }

    public static ByteString convertToProto(final byte[] javaData) {
        // A null array becomes the empty ByteString, so fromProto later yields an empty array, not
        // null.
        return javaData == null ? ByteString.EMPTY : ByteString.copyFrom(javaData);
    }
}
