/*
 * Stores one property's get method, base result message and converter factory, and makes a new
 * ProtobufPropertyGet for each request. createGet builds a new sink from the base message, the
 * "values" field name and a converter created for the caller's StreamSerializableSink, then joins
 * it to the get method. Everything in the factory is fixed at construction, so one instance can
 * serve many requests while each request gets its own sink.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JavaToProtoConverterFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGetMethod;

/**
 * Factory methods for producing new ProtobufPropertyGet instances.
 */
final class ProtobufPropertyGetFactory<P, T, W> {
    /**
     * The field name passed to every sink this factory makes.
     */
    private static final String GET_VALUES_FIELD = "values";

    private final ProtobufPropertySinkFactory<P, T> fSinkFactory;
    private final PropertyGetMethod<T, ? super W> fGetMethod;

    ProtobufPropertyGetFactory(final Message baseResult,
                               final PropertyGetMethod<T, ? super W> javaMethod,
                               final JavaToProtoConverterFactory<T, P> converterFactory) {
        this.fSinkFactory =
                new ProtobufPropertySinkFactory<>(baseResult, converterFactory);
        this.fGetMethod = javaMethod;
    }

    /**
     * Each call makes a new sink and converter, so gets from different requests never share state;
     * only the StreamSerializableSink passed in is shared within one request.
     */
    ProtobufPropertyGet<T, W> createGet(final StreamSerializableSink sink) {
        return new ProtobufPropertyGet<>(fGetMethod, fSinkFactory.createSink(sink));
    }

    public String getPropertyName() {
        return fGetMethod.getPropertyName();
    }

    private static final class ProtobufPropertySinkFactory<P, T> {
        private final Message fBaseMessage;
        private final JavaToProtoConverterFactory<T, P> fConverterFactory;

        private ProtobufPropertySinkFactory(final Message baseMessage,
                                            final JavaToProtoConverterFactory<T, P> converterFactory) {
            this.fBaseMessage = baseMessage;
            this.fConverterFactory = converterFactory;
        }

        /**
         * The converter is created for the request's StreamSerializableSink, which lets it add
         * stream data to that request's reply.
         */
        private ProtobufPropertySink<T> createSink(final StreamSerializableSink sink) {
            return new ProtobufPropertySink<>(fBaseMessage, GET_VALUES_FIELD,
                    fConverterFactory.create(sink));
        }
    }
}
