/*
 * Holds credentials in memory keyed by user identity and can export itself over JRMP with client
 * authentication, so remote callers reach it through a proxy. getProxy exports on first use and
 * caches the proxy until unexport. Remote callers get transferable credentials, and the local
 * accessors return stored objects directly. The put methods decide what enters the map, and
 * subclasses override them to add persistence.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.service.DistcompExporter;
import com.mathworks.toolbox.distcomp.service.ServerExporter;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.jini.export.Exporter;

/**
 * The basic store to hold any type of {@link Credentials}s.
 * <p/>
 * <p>There is no bounds checking and no statement concerning data persistence.
 * Note that whether the store is serializable or not, remote or not, publicly
 * available or not, and key-based or not is left to the subclasses.
 *
 * @see com.mathworks.toolbox.distcomp.auth.credentials.Credentials
 */
public class CredentialStore<T extends Credentials> extends DistcompUnique implements
        CredentialProviderRemote {
    /**
     * Each entry is keyed by the credentials' own getUserIdentity, so a second put for the same
     * identity replaces the first; values are never null because putCredentials asserts that.
     */
    private Map<UserIdentity, T> fMap;
    /**
     * Stays null until the first getProxy call and is reset to null by unexport, so a later
     * getProxy exports the store again.
     */
    private CredentialStoreProxy fProxy;
    private Exporter fExporter;

    /**
     * An empty argument list gives an empty store; each element goes through putCredentials, so a
     * subclass override of it runs here too.
     */
    public CredentialStore(final T... userCredentials) {
        fMap = new HashMap<UserIdentity, T>();
        for (T licenseDetails : userCredentials) {
            putCredentials(licenseDetails);
        }
    }

    /**
     * Copies entry by entry through putCredentials rather than copying the map, so the two stores
     * never share a map.
     */
    public CredentialStore(CredentialStore<T> other) {
        assert other.fMap != null;
        fMap = new HashMap<UserIdentity, T>();
        for (T credentials : other.getAllCredentials()) {
            putCredentials(credentials);
        }
    }

    public CredentialStoreProxy getProxy() throws RemoteException {
        if (fProxy == null) {
            exportCredentialStore();
        }
        return fProxy;
    }

    private void exportCredentialStore() throws RemoteException {
        fExporter = ServerExporter.createJrmpExporterWithClientAuthentication();
        CredentialProviderRemote stub = (CredentialProviderRemote) fExporter.export(this);
        // The proxy carries this object's fUuid alongside the stub, so every proxy made from this
        // store has the same identity.
        fProxy = new CredentialStoreProxy(stub, fUuid);
    }

    public void unexport() {
        if (fProxy != null) {
            // Passing true forces the unexport even if calls are still pending or running.
            fExporter.unexport(true);
            fProxy = null;
        }
    }

    public TransferableCredentials getCredentials(UserIdentity user,
                                                  byte[] salt,
                                                  CryptoModule.Encryptor encryptor)
            throws CredentialCreationException, UnknownUserException {
        // Checking the key first gives an UnknownUserException instead of a null result for an
        // absent user.
        if (!fMap.containsKey(user)) {
            throw new UnknownUserException(user);
        }

        Credentials credentials = fMap.get(user);
        // Credentials that are already transferable are sent as they are and ignore the salt and
        // encryptor.
        if (credentials instanceof TransferableCredentials) {
            return (TransferableCredentials) credentials;
        }

        // Contents are gzipped only when communication is not secure, for example false when
        // secure communication is on.
        boolean sendGzipedContents = !DistcompExporter.isUsingSecureCommunication();
        return ((NontransferableCredentials) credentials).prepare(sendGzipedContents,
                salt,
                encryptor);
    }

    public void clear() {
        fMap.clear();
    }

    public boolean containsUser(UserIdentity UserIdentity) {
        return fMap.containsKey(UserIdentity);
    }

    /**
     * Throws for an unknown user rather than returning null.
     */
    public T getCredentials(UserIdentity user) throws UnknownUserException {
        if (!fMap.containsKey(user)) {
            throw new UnknownUserException(user);
        }
        return fMap.get(user);
    }

    /**
     * To add the Credentials for a specific login into the store.
     *
     * @param credentials The credentials of a specific user. May not be null.
     */
    public void putCredentials(T credentials) {
        assert credentials != null;
        fMap.put(credentials.getUserIdentity(), credentials);
    }

    public void putCredentials(T credentials, RememberChoice rememberChoice) {
        // NO drops the credentials, and any other value, SESSION or ALWAYS, stores them in memory
        // only; comparing with == makes a null choice store them too.
        if (rememberChoice == RememberChoice.NO) return;
        putCredentials(credentials);
    }

    public T removeUser(UserIdentity identity) {
        assert identity != null;
        return fMap.remove(identity);
    }

    /**
     * Returns the HashMap's live values view, so later puts and removes show through it.
     */
    public Collection<T> getAllCredentials() {
        return fMap.values();
    }
}
