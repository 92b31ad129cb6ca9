package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the Converter interface that does no translation, simply returning the input unchanged.
 */
public final class NoopConverter<T> implements SymmetricProtoJavaConverter<T, T> {


    /**
     * Returns the input unchanged.
     * Note that null is rejected with an IllegalArgumentException, since a protobuf message field
     * cannot be set to null.
     *
     * @param o Any object to use as an input.
     * @return the input unchanged.
     */
    @NotNull
    @Override
    public T toProto(final T o) {
        if (o == null) {
            throw new IllegalArgumentException("Invalid operation to set a protobuf message field to null");
        }
        return o;
    }

    // FYI - JavaDoc inherited from parent interface.
    @Override
    public T fromProto(final T proto) {
        // Unlike toProto, this does not check for null; a null input is returned as null.
        return proto;
    }
}
