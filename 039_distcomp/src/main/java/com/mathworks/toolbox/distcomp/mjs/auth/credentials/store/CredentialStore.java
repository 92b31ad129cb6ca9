package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.util.Collection;

/**
 * Keyed store holding one set of credentials per user identity. getCredentials signals a missing
 * user with NoCredentialsException, never null, while removeUser returns null when nothing was
 * stored. A Memento only makes sense to the store type that created it; the implementations here
 * reject any other memento with IllegalArgumentException. Changes made through putCredentials,
 * putAllCredentials or removeUser after createMemento are undone by restoreFromMemento.
 */
public interface CredentialStore<T extends Credentials> {
    /**
     * Returns an instance of T containing stored credentials for the specified user. This method
     * may return a newly constructed object of type T containing the credentials, or it may
     * re-use an instance of T that was previously stored. In either case, the caller should treat
     * the returned credentials as immutable *and* long-lived, even if the credentials were stored
     * by a callback with {@code RememberChoice.TEMPORARY}.
     *
     * @param user The user identity whose credentials are required.
     * @return Instance of T containing the credentials for the given user. If user's credentials are not
     * present in the store, NoCredentialsException is thrown.
     * @throws NoCredentialsException Thrown if user's credentials are not present in the store.
     */
    T getCredentials(UserIdentity user) throws NoCredentialsException;

    /**
     * Returns a {@link java.util.Collection} of all non-expired credentials stored in the map.
     *
     * @return a {@code Collection} of all non-expired credentials stored in the map
     */
    Collection<T> getAllCredentials();

    /**
     * Remove all credentials from store.
     */
    void removeAllCredentials();

    /**
     * Determine if store contains any credentials for specified user.
     *
     * @param user User identity to look for
     * @return True if store contains any credentials for this user, else false.
     */
    boolean containsUser(UserIdentity user);

    /**
     * Returns a memento that represents the current state of this {@code CredentialStore} so that, if the store
     * changes (by invoking the {@code putCredentials()}, {@code putAllCredentials()}, or {@code removeUser()} methods)
     * the state can be restored by passing the memento to the {@link #restoreFromMemento(Memento memento)} method.
     *
     * @return a snapshot of the store's current state
     */
    Memento<T> createMemento();

    /**
     * Restores state to the previously saved memento. Clients will generally pass a memento created by a previous
     * invocation of {@link #createMemento()} so that any changes made to the store since the memento was created can
     * be reverted.
     * Note: An exception may be thrown if a memento is invalidated by changes to the store, so {@link #restoreFromMemento(Memento memento)}
     * should be called promptly after creation of the memento to prevent this happening.
     *
     * @param memento the state to which the store is to be restored
     */
    void restoreFromMemento(Memento<T> memento);

    /**
     * Put credentials into store. If the username already exists in the store,
     * then the old credentials will be replaced by the new.
     *
     * @param newCredentials New credentials
     */
    void putCredentials(T newCredentials);

    /**
     * Put many credentials into store. If any of the usernames already exist in the store,
     * then the old credentials will be replaced by the new.
     *
     * @param newCredentials New credentials
     */
    void putAllCredentials(Collection<T> newCredentials);
    
    /**
     * Put credentials into store. If the username already exists in the store,
     * then the old credentials will be replaced by the new.
     *
     * @param newCredentials New credentials
     * @param rememberChoice According to the given {@link RememberChoice}, store given credentials  
     */
    void putCredentials(T newCredentials, RememberChoice rememberChoice);

    /**
     * Removes credentials from store for the given user.
     * 
     * @param user User identity to remove credentials for
     * @return removed {@link Credentials} instance or null if none existed.
     */
    T removeUser(UserIdentity user);
    
    /**
     * Interface implemented by specific concrete implementations
     */
    interface Memento<T extends Credentials> { }
}
