/*
 * Forwards calls on the remote credential provider over a JRMP RemoteRef. Class loading resolves
 * the reflective Method for getCredentials once, from the three parameter types. Each call hands
 * that Method and the arguments to ref.invoke. Declared exceptions and runtime exceptions pass
 * through unchanged, and any other checked exception is wrapped as UnexpectedException.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class CredentialStore_Stub extends RemoteStub implements CredentialProviderRemote {
    /**
     * Fixes the serialized form of the stub so both ends of the connection agree on it.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set once in the static initializer and shared by every stub instance; each invoke passes it
     * to identify the remote method.
     */
    private static Method $method_getCredentials_0;
    static Class class$com$mathworks$toolbox$distcomp$auth$credentials$store$CredentialProviderRemote;
    static Class class$com$mathworks$toolbox$distcomp$auth$credentials$UserIdentity;
    static Class array$B;
    static Class class$com$mathworks$toolbox$distcomp$auth$CryptoModule$Encryptor;

    static {
        try {
            Class class0;
            // Each Class field is loaded by name only while still null and then reused.
            if (class$com$mathworks$toolbox$distcomp$auth$credentials$store$CredentialProviderRemote == null) {
                class$com$mathworks$toolbox$distcomp$auth$credentials$store$CredentialProviderRemote = class$("com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderRemote");
            }
            class0 = class$com$mathworks$toolbox$distcomp$auth$credentials$store$CredentialProviderRemote;

            Class[] argc = new Class[3];

            if (class$com$mathworks$toolbox$distcomp$auth$credentials$UserIdentity == null) {
                class$com$mathworks$toolbox$distcomp$auth$credentials$UserIdentity = class$("com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity");
            }
            argc[0] = class$com$mathworks$toolbox$distcomp$auth$credentials$UserIdentity;

            if (array$B == null) {
                // "[B" is the JVM binary name for byte[], matching the salt parameter.
                array$B = class$("[B");
            }
            argc[1] = array$B;

            if (class$com$mathworks$toolbox$distcomp$auth$CryptoModule$Encryptor == null) {
                // The nested Encryptor type is named with '$', the binary name that Class.forName
                // requires.
                class$com$mathworks$toolbox$distcomp$auth$CryptoModule$Encryptor = class$("com.mathworks.toolbox.distcomp.auth.CryptoModule$Encryptor");
            }
            argc[2] = class$com$mathworks$toolbox$distcomp$auth$CryptoModule$Encryptor;

            $method_getCredentials_0 = class0.getMethod("getCredentials", (Class<?>[]) argc);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public CredentialStore_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so it escapes the static
     * initializer's NoSuchMethodException handler.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // methods from remote interfaces
    public TransferableCredentials getCredentials(UserIdentity user, byte[] salt, CryptoModule.Encryptor encryptor) throws UnknownUserException, CredentialCreationException, RemoteException {
        try {
            // The long literal is passed as the operation-hash argument of RemoteRef.invoke
            // together with the Method, and the result is cast to the declared return type.
            Object result = ref.invoke(this, $method_getCredentials_0, new Object[]{user, salt, encryptor}, -8929314671899748610L);

            return (TransferableCredentials) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownUserException e) {
            throw e;
        } catch (CredentialCreationException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is itself a RemoteException, which keeps this method within its
            // throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
