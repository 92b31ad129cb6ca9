/*
 * Restricts a wrapped CredentialStore to one user identity: lookups, containment checks and
 * removals for other users behave as if that user were absent. A null filtering identity lets
 * every call pass straight through. Writes are not filtered and go directly to the wrapped store.
 * Mementos capture both the wrapped store's memento and the filtering identity, so a restore
 * resets both.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Wrapper around {@link CredentialStore} that filters the stored credentials to only those that match a user identity
 *
 * @param <T> credentials type returned by this credential store
 */
public final class FilteredCredentialStore<T extends Credentials> implements CredentialStore<T> {

    private final CredentialStore<T> fWrappedCredentialStore;
    /**
     * Not final because restoring a memento replaces it; null means no filtering.
     */
    private UserIdentity fFilteringIdentity;

    /**
     * Construct a {@link FilteredCredentialStore} based on the provided credentials store which matches the provided filtering identity
     *
     * @param wrappedCredentialStore the credentials store to filter
     * @param filteringIdentity the user identity used to filter the credentials store
     */
    public FilteredCredentialStore(CredentialStore<T> wrappedCredentialStore, UserIdentity filteringIdentity) {
        fWrappedCredentialStore = wrappedCredentialStore;
        fFilteringIdentity = filteringIdentity;
    }
    @Override
    public T getCredentials(UserIdentity user) throws NoCredentialsException {
        // Users outside the filter get the same NoCredentialsException that the wrapped store
        // throws for unknown users.
        if (matchesFilter(user)) {
            return fWrappedCredentialStore.getCredentials(user);
        }
        throw new NoCredentialsException(user);
    }

    @Override
    public Collection<T> getAllCredentials() {
        final Collection<T> allCredentials = fWrappedCredentialStore.getAllCredentials();
        if (fFilteringIdentity == null) {
            return allCredentials;
        }

        // The loop stops at the first credentials whose identity equals the filter, so the result
        // holds zero or one entry even if the wrapped store returned several matching ones.
        final Collection<T> matchingCredentials = new ArrayList<>(1);
        for (T credentials : allCredentials) {
            if (matchesFilter(credentials.getUserIdentity())) {
                matchingCredentials.add(credentials);
                break;
            }
        }
        return matchingCredentials;
    }

    /**
     * Puts bypass the filter, so credentials for another user are stored in the wrapped store yet
     * stay invisible through this wrapper unless a restored memento changes the filter.
     */
    @Override
    public void putAllCredentials(Collection<T> newCredentials) {
        fWrappedCredentialStore.putAllCredentials(newCredentials);
    }

    @Override
    public void putCredentials(T newCredentials) {
        fWrappedCredentialStore.putCredentials(newCredentials);
    }

    @Override
    public void putCredentials(T newCredentials, RememberChoice choice) {
        fWrappedCredentialStore.putCredentials(newCredentials, choice);
    }

    @Override
    public T removeUser(UserIdentity user) {
        if (matchesFilter(user)) {
            return fWrappedCredentialStore.removeUser(user);
        }
        return null;
    }

    @Override
    public void removeAllCredentials() {
        // With a filter set, only the filtered user's credentials are removed from the wrapped
        // store; other users' entries survive.
        if (fFilteringIdentity == null) {
            fWrappedCredentialStore.removeAllCredentials();
        } else {
            fWrappedCredentialStore.removeUser(fFilteringIdentity);
        }
    }

    @Override
    public boolean containsUser(UserIdentity user) {
        if (matchesFilter(user)) {
            return fWrappedCredentialStore.containsUser(user);
        }
        return false;
    }

    private boolean matchesFilter(UserIdentity user) {
        // A null filter matches every user, including null; otherwise UserIdentity.equals decides.
        return (fFilteringIdentity == null) || (fFilteringIdentity.equals(user));
    }

    /**
     * Holds the wrapped store's memento; restoring hands it back to the wrapped store first, then
     * reinstates the identity that was active when the memento was made.
     */
    private static class FilteredCredentialStoreMemento<T extends Credentials> implements Memento<T> {
        private final Memento<T> fCredentialStoreMemento;
        private final UserIdentity fFilteringIdentityMemento;

        private FilteredCredentialStoreMemento(final Memento<T> credentialStoreMemento, final UserIdentity filteringIdentityMemento) {
            fCredentialStoreMemento = credentialStoreMemento;
            fFilteringIdentityMemento = filteringIdentityMemento;
        }

        private void restore(final FilteredCredentialStore<T> filteredCredentialStore) {
            filteredCredentialStore.fWrappedCredentialStore.restoreFromMemento(fCredentialStoreMemento);
            filteredCredentialStore.fFilteringIdentity = fFilteringIdentityMemento;
        }
    }

    @Override
    public Memento<T> createMemento() {
        return new FilteredCredentialStoreMemento<>(fWrappedCredentialStore.createMemento(), fFilteringIdentity);
    }

    @Override
    public void restoreFromMemento(final Memento<T> memento) {
        // Mementos from other store types, including the wrapped store's own, are rejected with
        // IllegalArgumentException.
        if (memento instanceof FilteredCredentialStoreMemento) {
            ((FilteredCredentialStoreMemento<T>)memento).restore(this);
        } else {
            throw new IllegalArgumentException("memento must be instance of FilteredCredentialStoreMemento.");
        }
    }
}
