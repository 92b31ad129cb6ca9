/*
 * Turns a StreamSerializable into a StreamingData message that carries only an index. The object
 * itself goes into a shared StreamSerializableSink, and the index the sink returns is what the
 * message holds.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.proto.Common;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;

import org.jetbrains.annotations.NotNull;

public final class StreamSerializableDataConverter implements JavaToProtoConverter<StreamSerializable, Common.StreamingData>
{
    /**
     * Shared sink; each toProto call adds one object to it.
     */
    private final StreamSerializableSink fStreamSerializableSink;

    public StreamSerializableDataConverter(final StreamSerializableSink fStreamSerializableSink) {
        this.fStreamSerializableSink = fStreamSerializableSink;
    }

    @NotNull
    @Override
    public Common.StreamingData toProto(final StreamSerializable cancelInfo) {
        // The index comes from the sink, and it is all the receiver gets to find the object again.
        final int index = fStreamSerializableSink.put(cancelInfo);

        return Common.StreamingData.newBuilder().setIndex(index).build();
    }
}
