/*
 * Maps a UserIdentity to and from a message that holds only a username.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.proto.Common;

import org.jetbrains.annotations.NotNull;

public final class UserIdentityConverter
{
    private UserIdentityConverter() {

    }

    public static UserIdentity fromProto(final Common.UserIdentity userIdentity) {
        return new UserIdentity(userIdentity.getUsername());
    }

    @NotNull
    public static Common.UserIdentity toProto(final UserIdentity userIdentity) {
        // Null gives the default message, whose username decodes as an empty string.
        if (userIdentity == null) {
            return Common.UserIdentity.getDefaultInstance();
        } else {
            // Encoding writes getSimpleUsername, and fromProto passes that stored value to the
            // UserIdentity constructor.
            return Common.UserIdentity.newBuilder().setUsername(userIdentity.getSimpleUsername()).build();
        }
    }
}
