/*
 * Maps the Java authorisation level enum onto the protobuf Security.AuthorizationLevel enum
 * through a fixed table filled once at class load. toProto hands callers of the generic converter
 * interface the enum value descriptor, while the static convertToProto returns the enum constant
 * itself.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.google.protobuf.Descriptors;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationLevel;
import com.mathworks.toolbox.distcomp.proto.Security;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AuthorisationLevelConverter
    implements JavaToProtoConverter<AuthorisationLevel, Descriptors.EnumValueDescriptor>
{
    private static final Map<AuthorisationLevel, Security.AuthorizationLevel> TO_PROTO_MAP
        = new EnumMap<>(AuthorisationLevel.class);

    static {
        // Java NONE is sent as TRIVIAL; the other two levels keep their names.
        TO_PROTO_MAP.put(AuthorisationLevel.NONE, Security.AuthorizationLevel.TRIVIAL);
        TO_PROTO_MAP.put(AuthorisationLevel.WARNING, Security.AuthorizationLevel.WARNING);
        TO_PROTO_MAP.put(AuthorisationLevel.PASSWORD, Security.AuthorizationLevel.PASSWORD);
    }
    
    @NotNull
    @Override
    public Descriptors.EnumValueDescriptor toProto(final AuthorisationLevel javaData)
    {
        return convertToProto(javaData).getValueDescriptor();
    }

    public static Security.AuthorizationLevel convertToProto(final AuthorisationLevel javaData) {
        // The check runs only with assertions enabled; otherwise an unlisted level makes get
        // return null.
        assert TO_PROTO_MAP.containsKey(javaData);
        return TO_PROTO_MAP.get(javaData);
    }
}
