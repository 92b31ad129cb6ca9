package com.mathworks.toolbox.distcomp.mjs.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Error;
import org.junit.jupiter.api.Test;

/** A refused password or user reaches a native client as the code's exception, on the wire schema. */
class AuthErrorPayloadTest {

    private static Error.AuthenticationErrorData sendAndRead(final Throwable refusal, final String exceptionClass) throws Exception {
        final byte[] wire = ThrowableConverter.toProto(refusal).build().toByteArray();
        final Error.ExceptionPayload payload = Error.ExceptionPayload.parseFrom(wire);
        assertEquals(Error.ExceptionPayload.ErrorCode.AUTHENTICATION, payload.getCode());
        assertEquals(exceptionClass, payload.getException().getExceptionClass());
        assertEquals(Error.AuthenticationErrorData.getDescriptor().getFullName(), payload.getErrorData().getTypeUrl());
        return Error.AuthenticationErrorData.parseFrom(payload.getErrorData().getValue());
    }

    @Test
    void aWrongPasswordIsSentAsInvalidPasswordForThatUser() throws Exception {
        final Error.AuthenticationErrorData data =
            sendAndRead(new InvalidPasswordException(new UserIdentity("alice")), InvalidPasswordException.class.getName());
        assertEquals(Error.AuthenticationErrorData.Cause.INVALID_PASSWORD, data.getCause());
        assertEquals("alice", data.getUser().getUsername());
    }

    @Test
    void noAuthorisedUserSendsTheFirstBadCredentialsItHolds() throws Exception {
        final NoAuthorisedUserFoundException none = new NoAuthorisedUserFoundException(new UserIdentity("admin"));
        none.put(new UserIdentity("bob"), new InvalidUserException(new UserIdentity("bob"), null));
        final Error.AuthenticationErrorData data = sendAndRead(none, InvalidUserException.class.getName());
        assertEquals(Error.AuthenticationErrorData.Cause.INVALID_USER, data.getCause());
        assertEquals("bob", data.getUser().getUsername());

        final Error.AuthenticationErrorData empty =
            sendAndRead(new NoAuthorisedUserFoundException(new UserIdentity("admin")), NoAuthorisedUserFoundException.class.getName());
        assertEquals(Error.AuthenticationErrorData.Cause.NO_AUTHORISED_USER, empty.getCause());
        assertEquals("admin", empty.getUser().getUsername());
    }
}
