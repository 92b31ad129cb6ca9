/*
 * Serializes the reply of an SPF invoke command as a Client.ResultPayload protobuf, holding either
 * a result message packed into an Any or a converted Throwable. The serialized bytes become the
 * first StreamSerializable of an OutputPayload, and any extra bulk data follows in its given
 * order. Each payload also carries a function that turns a later Throwable into a replacement
 * ResultPayload holding only that exception.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Client;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serializes an SPF result to be returned from an SPF invoke command.
 */
final class ProtobufResultBuilder {
    private ProtobufResultBuilder() {}

    /**
     * Shared zero-length array passed when no bulk data follows the serialized result, so callers
     * need not allocate one.
     */
    private static final StreamSerializable[] EMPTY_STREAM_SERIALIZABLE = new StreamSerializable[0];

    /**
     * No results in payload.
     */
    static OutputPayload createEmptyResult() {
        return createResult(null);
    }

    /**
     * No additional bulk data in payload.
     */
    static OutputPayload createResult(final Message result) {
        return createResult(result, EMPTY_STREAM_SERIALIZABLE);
    }

    static OutputPayload createResult(final Message result, final StreamSerializable[] additionalData) {
        final Client.ResultPayload.Builder builder = Client.ResultPayload.newBuilder();
        // A null result leaves the result field unset, so an empty result serializes a
        // ResultPayload with no fields set.
        if (result != null) {
            builder.setResult(AnyPacker.pack(result));
        }
        return doCreateResult(builder.build().toByteArray(), additionalData);
    }

    static OutputPayload createException(final Throwable throwable) {
        final Client.ResultPayload.Builder builder = Client.ResultPayload.newBuilder();
        builder.setException(ThrowableConverter.toProto(throwable));
        return doCreateResult(builder.build().toByteArray(), EMPTY_STREAM_SERIALIZABLE);
    }

    private static OutputPayload doCreateResult(final byte[] serializedResult, final StreamSerializable[] additionalData) {
        // One slot more than the bulk data: with two additionalData items the array has length 3,
        // holding the serialized payload at index 0 and the two items at indices 1 and 2.
        final StreamSerializable[] serializables = new StreamSerializable[additionalData.length + 1];
        serializables[0] = new ByteArrayData(serializedResult);
        System.arraycopy(additionalData, 0, serializables, 1, additionalData.length);
        // The function builds a fresh exception-only ResultPayload from whatever Throwable it is
        // given, independent of the result bytes already stored.
        return new OutputPayload(serializables, throwable -> {
            final Client.ResultPayload.Builder exceptionBuilder = Client.ResultPayload.newBuilder();
            exceptionBuilder.setException(ThrowableConverter.toProto(throwable));
            return new ByteArrayData(exceptionBuilder.build().toByteArray());
        });
    }

    private static final class ByteArrayData implements StreamSerializable {
        private final byte[] fBytes;

        private ByteArrayData(final byte[] serializedResult) {
            fBytes = serializedResult;
        }

        /**
         * The size reported is the exact byte count of the stored serialized payload.
         */
        @Override
        public long getApproximateSize() {
            return fBytes.length;
        }

        @Override
        public void serialize(final OutputStream outputStream) throws IOException {
            outputStream.write(fBytes);
        }
    }
}
