/*
 * Converts java.util.UUID to and from a message of two longs, with the most significant 64 bits in
 * long1 and the least significant in long2.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class UUIDConverter
{
    private UUIDConverter() {

    }

    public static UUID fromProto(final Common.Uuid throwable) {
        return new UUID(throwable.getLong1(), throwable.getLong2());
    }

    @NotNull
    public static Common.Uuid toProto(final UUID uuid) {
        // Null encodes as the default message, which decodes to a non-null UUID rather than back
        // to null.
        if (uuid == null) {
            return Common.Uuid.getDefaultInstance();
        } else {
            return Common.Uuid.newBuilder().setLong1(uuid.getMostSignificantBits()).setLong2(uuid.getLeastSignificantBits()).build();
        }
    }
}
