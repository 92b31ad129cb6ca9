/*
 * Carries a Date as epoch milliseconds in a Long, with -1 standing for a null Date in both
 * directions.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class DateConverter implements SymmetricProtoJavaConverter<Long, Date> {
    @NotNull
    @Override
    public Long toProto(final Date javaData) {
        return javaData == null ? -1 : javaData.getTime();
    }

    @Override
    public Date fromProto(final Long protoData) {
        // Example: 0 gives the epoch Date, -1 gives null.
        return protoData == -1 ? null : new Date(protoData);
    }
}
