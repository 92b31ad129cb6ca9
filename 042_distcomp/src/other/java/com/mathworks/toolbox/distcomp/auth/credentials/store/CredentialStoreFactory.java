package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory that handles creation of CredentialStores. It caches credential stores so that a
 * client can have a single persistent credential store cached among multiple
 * ConnectionInterrogators.
 */
public final class CredentialStoreFactory implements Serializable {

    /** Map of the available credential stores. */
    private static Map<String, CredentialStore<AuthenticationToken>> sCredentialStores =
            new HashMap<String, CredentialStore<AuthenticationToken>>();

    /** The fAllowClientPasswordCache setting. */
    private boolean fAllowClientPasswordCache;

    /** The fAllowMultipleUsers setting. */
    private final boolean fAllowMultipleUsers;

    /**
     * Create a credential store factory.
     * 
     * @param allowClientPasswordCache {@code true} if client and session shall cache passwords on
     *        the local disk
     */
    public CredentialStoreFactory(final boolean allowClientPasswordCache) {
        fAllowClientPasswordCache = allowClientPasswordCache;

        // allow multiple users per client cache
        fAllowMultipleUsers = true;
    }

    /**
     * Create a credential store given the credential store name.
     * 
     * @param credentialStoreName name to associate with the store
     */
    public CredentialStore<AuthenticationToken> createCredentialStore(final String credentialStoreName) {
        // Look in the map for the credential cache to find a persistent or non-persistent instance
        if (sCredentialStores.containsKey(credentialStoreName)) {
            // The map is static, so a store is shared across all factories. The first factory to
            // create a name decides whether it persists, whatever later factories allow.
            return sCredentialStores.get(credentialStoreName);
        }

        // if we are allowed to cache password look for a persistent credential store
        try {
            // When caching is disabled, control falls through to the in-memory store.
            if (fAllowClientPasswordCache) {
                final CredentialStore<AuthenticationToken> persistentStore =
                        createPersistentCredentialStore(credentialStoreName);
                sCredentialStores.put(credentialStoreName, persistentStore);
                return persistentStore;
            }
        } catch (final IOException e) {
            // If the persistent store fails, an in-memory store is cached under the same name
            // instead. Persistence is therefore not tried again for that name.
            final String message = "Unable to create persistent credential store (reason: " + e.getMessage()
                    + "). Credentials will not be stored on disk.";
            PackageInfo.LOGGER.log(DistcompLevel.ONE, message);
        }

        final CredentialStore<AuthenticationToken> store = createCredentialStore();
        sCredentialStores.put(credentialStoreName, store);
        return store;
    }

    /**
     * Create a basic credential store as requested.
     */
    private CredentialStore<AuthenticationToken> createCredentialStore() {
        final CredentialStore<AuthenticationToken> result;

        // The constructor always sets this to true, so the single-user branch is never taken.
        if (fAllowMultipleUsers) {
            result = new MultiUserCredentialStore<AuthenticationToken>();
        } else {
            result = new SingleUserCredentialStore<AuthenticationToken>();
        }

        return result;
    }

    /**
     * Create a persistent credential store as requested.
     * 
     * @param credentialStoreName name to associate with the store
     * 
     * @throws IOException if unable to create persistence store
     */
    private CredentialStore<AuthenticationToken> createPersistentCredentialStore(final String credentialStoreName)
            throws IOException {

        final CredentialStore<AuthenticationToken> result;

        // As above, only the multi-user persistent store is created.
        if (fAllowMultipleUsers) {
            result = new MultiUserPersistentCredentialStore(credentialStoreName);
        } else {
            result = new SingleUserPersistentCredentialStore(credentialStoreName);
        }

        return result;
    }
}
