/*
 * Works the same way as the get factory, but for writes. It stores one property's set method and a
 * converter factory, and createSet builds a new PropertySet whose source reads the "values" field
 * of the given setArgs message. That source converts the field with a converter created for the
 * request's TransferableDataSource, so streamed input can be read during conversion.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ProtoToJavaConverterFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySetMethod;

final class ProtobufPropertySetFactory<P, T, W> {
    /**
     * The field name passed to every source this factory makes.
     */
    private static final String SET_VALUES_FIELD = "values";

    private final ProtobufPropertySourceFactory<P, T> fSourceFactory;
    private final PropertySetMethod<T, ? super W> fSetMethod;

    ProtobufPropertySetFactory(final PropertySetMethod<T, ? super W> javaMethod,
                               final ProtoToJavaConverterFactory<P, T> converterFactory) {
        this.fSourceFactory =
                new ProtobufPropertySourceFactory<>(converterFactory);
        this.fSetMethod = javaMethod;
    }

    /**
     * Each call builds a new source over the message and data source it is given, so sets from
     * different requests or properties do not share a source.
     */
    PropertySet<T, W> createSet(final Message setArgs,
                                final TransferableDataSource input) {
        return new PropertySet<>(fSetMethod, fSourceFactory.createSource(setArgs, input));
    }

    public String getPropertyName() {
        return fSetMethod.getPropertyName();
    }

    private static final class ProtobufPropertySourceFactory<P, T> {
        private final ProtoToJavaConverterFactory<P, T> fConverterFactory;

        private ProtobufPropertySourceFactory(final ProtoToJavaConverterFactory<P, T> converterFactory) {
            this.fConverterFactory = converterFactory;
        }

        /**
         * The converter is created for this request's data source, so each set gets its own
         * converter.
         */
        private ProtobufPropertySource<P, T> createSource(final Message setArgs,
                                                          final TransferableDataSource input) {
            return new ProtobufPropertySource<>(setArgs, SET_VALUES_FIELD,
                    fConverterFactory.create(input));
        }
    }
}
