/*
 * Converts between Java String arrays and the repeated-string StringArray message, passing each
 * element through StringConverter so null entries become empty strings.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class StringArrayConverter implements SymmetricProtoJavaConverter<Properties.StringArray, String[]>
{
    @NotNull
    @Override
    public Properties.StringArray toProto(final String[] strings) {
        final Properties.StringArray.Builder builder = Properties.StringArray.newBuilder();

        // A null array gives an empty message, so null and empty arrays encode the same way.
        if (strings != null) {
            final StringConverter stringConverter = new StringConverter();
            Arrays.stream(strings).map(stringConverter::toProto).forEach(builder::addValues);
        }

        return builder.build();
    }

    @Override
    public String[] fromProto(final Properties.StringArray stringArray) {
        // Decoding never returns null: an empty message gives a zero-length array.
        return stringArray.getValuesList().stream().toArray(String[]::new);
    }
}
