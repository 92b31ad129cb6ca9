package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * CredentialStore implementation that can store credentials for more than one user. Only a single
 * set of credentials per user is allowed; previously stored credentials are overwritten when
 * {@link #putCredentials(Credentials)} is called.
 *
 * @param <T> type of credentials stored
 */
public class MultiUserCredentialStore<T extends Credentials> implements CredentialStore<T> {

    /** Lifetime of temporary credentials (in seconds) */
    private static final long LIFETIME_SECS = 300;
    
    /**
     * Keyed by user identity. TEMPORARY entries carry a deadline; all others have none.
     */
    private ExpiryHashMap<UserIdentity, T> fMap = new ExpiryHashMap<>();
    
    /**
     * Construct new empty credential store.
     */
    public MultiUserCredentialStore() {
    }

    /**
     * Construct a new credential store containing the provided credentials
     *
     * @param credentials credentials instance to add to store
     */
    public MultiUserCredentialStore(T credentials) {
        putCredentials(credentials);
    }

    /**
     * Construct a new credential store containing the provided credentials
     *
     * @param credentialsList list of credentials to add to store
     */
    public MultiUserCredentialStore(T... credentialsList) {
        for (T credentials : credentialsList) {
            putCredentials(credentials);
        }
    }

    @Override
    public void removeAllCredentials() {
        fMap.clear();
    }

    @Override
    public boolean containsUser(UserIdentity user) {
        return fMap.containsKey(user);
    }

    @Override
    public T getCredentials(UserIdentity user) throws NoCredentialsException {
        // containsKey purges an expired entry first, so expired temporary credentials raise
        // NoCredentialsException.
        if (!fMap.containsKey(user)) {
            throw new NoCredentialsException(user);
        }
        return fMap.get(user);
    }

    @Override
    public void putCredentials(T newCredentials) {
        assert (newCredentials != null);
        final UserIdentity userKey = newCredentials.getUserIdentity();
        fMap.put(userKey, newCredentials);
    }

    @Override
    public void putAllCredentials(Collection<T> newCredentials) {
        for (T credentials : newCredentials) {
            putCredentials(credentials);
        }
    }
    
    @Override
    public void putCredentials(T newCredentials, RememberChoice choice) {
        // A null choice stores nothing.
        if (choice == null) {
            return;
        }
        
        switch (choice) {
            // In this in-memory store, ALWAYS and SESSION behave the same: the entry is stored
            // with no expiry.
            case ALWAYS:
            case SESSION:
                fMap.put(newCredentials.getUserIdentity(), newCredentials);
                break;
            case TEMPORARY:
                // Kept for LIFETIME_SECS from now: 300 s, or a deadline 300,000 ms ahead.
                fMap.put(newCredentials.getUserIdentity(), newCredentials, LIFETIME_SECS);
                break;
            // Any other choice stores nothing.
            default:
                return;
        }
    }
    
    @Override
    public T removeUser(UserIdentity user) {
        assert (user != null);
        return fMap.remove(user);
    }

    @Override
    public Collection<T> getAllCredentials() {
        // Expired entries are purged first. The returned collection is the map's live view, not a
        // copy.
        return fMap.values();
    }
    
    @Override
    public String toString() {
        Iterator<T> i = getAllCredentials().iterator();
        return "MultiUserCredentialStore{" + StringUtils.join(i, ",") + "}";
    }

    private static class MultiUserCredentialStoreMemento<T extends Credentials> implements Memento<T> {

        private ExpiryHashMap<UserIdentity, T> fMementoMap = new ExpiryHashMap<>();

        /**
         * Copies the entries along with their deadlines. Reading the source purges its expired
         * entries first.
         */
        private MultiUserCredentialStoreMemento(MultiUserCredentialStore<T> credentialStore) {
            fMementoMap.putAll(credentialStore.fMap);
        }

        private void restore(MultiUserCredentialStore<T> credentialStore) {
            // Cleared first so that users added after the memento was taken are dropped. Restored
            // temporary entries keep their original deadlines.
            credentialStore.fMap.clear();
            credentialStore.fMap.putAll(fMementoMap);
        }

    }

    @Override
    public Memento<T> createMemento() {
        return new MultiUserCredentialStoreMemento<>(this);
    }

    @Override
    public void restoreFromMemento(Memento<T> memento) {
        if (memento instanceof MultiUserCredentialStoreMemento) {
            ((MultiUserCredentialStoreMemento<T>)memento).restore(this);
        } else {
            throw new IllegalArgumentException("memento must be instance of MultiUserCredentialStoreMemento.");
        }
    }

}
