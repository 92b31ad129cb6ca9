/*
 * Maps Java strings to protobuf string fields, which cannot hold null: toProto turns null into the
 * empty string and leaves other values as they are, for example null becomes "" and "a" stays "a".
 * fromProto returns its input unchanged.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import org.jetbrains.annotations.NotNull;

public final class StringConverter implements SymmetricProtoJavaConverter<String,String> {

    @NotNull
    @Override
    public String toProto(final String s) {
        return convertToProto(s);
    }

    @Override
    public String fromProto(final String proto) {
        return proto;
    }

    public static String convertToProto(final String s) {
        return s == null ? "" : s;
    }
}
