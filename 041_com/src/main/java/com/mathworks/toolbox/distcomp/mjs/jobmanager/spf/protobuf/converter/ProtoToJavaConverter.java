/*
 * Declares the protobuf-to-Java direction of a converter, whose default fromProto throws
 * UnsupportedOperationException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

public interface ProtoToJavaConverter<P, T>
{
    default T fromProto(final P proto) {
        throw new UnsupportedOperationException("Invalid operation to convert from protobuf message to Java value");
    }
}
