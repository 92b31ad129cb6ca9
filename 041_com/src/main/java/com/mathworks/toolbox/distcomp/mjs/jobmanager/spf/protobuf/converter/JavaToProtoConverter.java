package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import org.jetbrains.annotations.NotNull;

/**
 * Converter interface for converting Java object to corresponding Protobuf message object
 * @param <T> the type of java data object to be converted
 * @param <P> the type of protobuf message object
 */
public interface JavaToProtoConverter<T, P> {
    /**
     * The default always throws, so converters used only for reading protobuf need not override
     * it.
     */
    @NotNull
    default P toProto(final T javaData) {
        throw new UnsupportedOperationException("Invalid operation to convert from Java value to protobuf message");
    }
}
