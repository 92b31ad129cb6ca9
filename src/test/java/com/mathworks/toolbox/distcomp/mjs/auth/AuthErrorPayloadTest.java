package com.mathworks.toolbox.distcomp.mjs.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Error;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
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

    private static AuthenticationToken token(final UserIdentity user, final int hash) {
        return new AuthenticationToken(user, new Erasable(new byte[] {0x41, (byte) hash}), DigestAlgorithm.SHA256);
    }

    @Test
    void aChangeRefusedForAnotherReasonKeepsTheUsersStoredToken() throws Exception {
        final UserIdentity alice = new UserIdentity("alice");
        final AuthenticationToken stored = token(alice, 1);
        final MultiUserCredentialStore<AuthenticationToken> store = new MultiUserCredentialStore<>();
        store.putCredentials(stored, RememberChoice.ALWAYS);
        final RemoteAuthorisationModule prompt = (RemoteAuthorisationModule) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {RemoteAuthorisationModule.class},
            (proxy, method, args) -> method.getName().equals("promptForChangePassword")
                ? new ChangePasswordReturn(token(alice, 1), new PlainCredentials(alice, new Erasable()), token(alice, 2), RememberChoice.ALWAYS)
                : null);
        final InvocationChangePassword change = new InvocationChangePassword(alice, alice) {
            private int fCalls;

            @Override
            public Object invoke() throws MJSException {
                if (fCalls++ == 0) {
                    final NoAuthorisedUserFoundException none = new NoAuthorisedUserFoundException(alice);
                    none.put(alice, new InvalidPasswordException(alice));
                    throw none;
                }
                throw new InvalidUserException(alice, null).toTransferableException();
            }
        };
        change.setExporterFactory(new ExporterFactory() {
            @Override
            public Exporter createExporter() {
                return new Exporter() {
                    private Remote fImpl;
                    @Override public Remote export(final Remote impl) throws ExportException {
                        try {
                            fImpl = impl;
                            return UnicastRemoteObject.exportObject(impl, 0);
                        } catch (final RemoteException e) {
                            throw new ExportException("export", e);
                        }
                    }
                    @Override public boolean unexport(final boolean force) {
                        try {
                            return UnicastRemoteObject.unexportObject(fImpl, force);
                        } catch (final NoSuchObjectException e) {
                            return false;
                        }
                    }
                    @Override public boolean isExportSecure() { return true; }
                    @Override public int getExportPort() { return 0; }
                };
            }

            @Override
            public boolean isExportSecure() {
                return true;
            }
        });

        assertThrows(AuthorisationFailedException.TransferableAuthorisationFailedException.class,
                     () -> change.makeInvocation(store, prompt));
        assertEquals(stored, store.getCredentials(alice));
    }

    @Test
    void aChangeLostOnTheNetworkKeepsTheUsersStoredToken() throws Exception {
        final UserIdentity alice = new UserIdentity("alice");
        final AuthenticationToken stored = token(alice, 1);
        final MultiUserCredentialStore<AuthenticationToken> store = new MultiUserCredentialStore<>();
        store.putCredentials(stored, RememberChoice.ALWAYS);
        final RemoteAuthorisationModule prompt = (RemoteAuthorisationModule) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {RemoteAuthorisationModule.class},
            (proxy, method, args) -> method.getName().equals("promptForChangePassword")
                ? new ChangePasswordReturn(token(alice, 1), new PlainCredentials(alice, new Erasable()), token(alice, 2), RememberChoice.ALWAYS)
                : null);
        final InvocationChangePassword change = new InvocationChangePassword(alice, alice) {
            private int fCalls;

            @Override
            public Object invoke() throws RemoteException, MJSException {
                if (fCalls++ == 0) {
                    final NoAuthorisedUserFoundException none = new NoAuthorisedUserFoundException(alice);
                    none.put(alice, new InvalidPasswordException(alice));
                    throw none;
                }
                throw new RemoteException("connection lost");
            }
        };
        change.setExporterFactory(new ExporterFactory() {
            @Override
            public Exporter createExporter() {
                return new Exporter() {
                    private Remote fImpl;
                    @Override public Remote export(final Remote impl) throws ExportException {
                        try {
                            fImpl = impl;
                            return UnicastRemoteObject.exportObject(impl, 0);
                        } catch (final RemoteException e) {
                            throw new ExportException("export", e);
                        }
                    }
                    @Override public boolean unexport(final boolean force) {
                        try {
                            return UnicastRemoteObject.unexportObject(fImpl, force);
                        } catch (final NoSuchObjectException e) {
                            return false;
                        }
                    }
                    @Override public boolean isExportSecure() { return true; }
                    @Override public int getExportPort() { return 0; }
                };
            }

            @Override
            public boolean isExportSecure() {
                return true;
            }
        });

        assertThrows(RemoteException.class, () -> change.makeInvocation(store, prompt));
        assertEquals(stored, store.getCredentials(alice));
    }
}
