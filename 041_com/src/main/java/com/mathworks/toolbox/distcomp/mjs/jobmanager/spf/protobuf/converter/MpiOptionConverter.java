package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.MpiOption;

import org.jetbrains.annotations.NotNull;

/**
 * One-way converter for {@link com.mathworks.toolbox.distcomp.mjs.jobmanager.MpiOption} to be a String for protobuf.
 */
public final class MpiOptionConverter implements JavaToProtoConverter<MpiOption, String> {

    // FYI - JavaDoc inherited from parent interface.
    @NotNull
    @Override
    public String toProto(final MpiOption o) {
        // Null becomes an empty string, since the result is @NotNull and protobuf string fields
        // cannot be null.
        return o == null ? "" : o.getLibraryName();
    }
}
