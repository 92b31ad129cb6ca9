/*
 * Converts ParallelPortInfo both ways using its attempt and value fields. toProto maps null to the
 * default message, and fromProto builds a new Java object from those two fields.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.ParallelPortInfo;
import com.mathworks.toolbox.distcomp.proto.Properties;

import org.jetbrains.annotations.NotNull;

public final class ParallelPortInfoConverter implements SymmetricProtoJavaConverter<Properties.ParallelPortInfo, ParallelPortInfo> {
    // FYI - JavaDoc inherited from parent interface.
    @NotNull
    @Override
    public Properties.ParallelPortInfo toProto(final ParallelPortInfo o) {
        if (o == null) {
            return Properties.ParallelPortInfo.getDefaultInstance();
        }
        return Properties.ParallelPortInfo.newBuilder()
                .setAttempt(o.getAttempt())
                .setValue(o.getValue())
                .build();
    }

    // FYI - JavaDoc inherited from parent interface.
    @Override
    public ParallelPortInfo fromProto(final Properties.ParallelPortInfo proto) {
        // A default message is decoded into a non-null object with default field values, so a null
        // sent through toProto does not come back as null.
        return new ParallelPortInfo(proto.getAttempt(), proto.getValue());
    }
}
