/*
 * Creates a JavaToProtoConverter bound to a given StreamSerializableSink, for converters that need
 * the sink at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;

public interface JavaToProtoConverterFactory<T, P> {
    JavaToProtoConverter<T, P> create(final StreamSerializableSink streamSerializableSink);
}
