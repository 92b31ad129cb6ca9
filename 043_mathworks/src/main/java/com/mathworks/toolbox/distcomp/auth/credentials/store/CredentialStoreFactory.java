/*
 * Hands out one credential store per category and caches it in a static map shared by all factory
 * instances. The first request for a category builds the store: persistent when client password
 * caching is allowed and creation succeeds, otherwise in memory. Later requests return the cached
 * store.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class CredentialStoreFactory implements Serializable {

    /**
     * Keyed by category and static, so the first factory to create a category's store decides its
     * kind for every other factory.
     */
    private static Map<String, CredentialStore<AuthenticationToken>> sCredentialStores = new HashMap<String, CredentialStore<AuthenticationToken>>();

    private boolean fAllowClientPasswordCache;
    private final boolean fAllowMultipleUsers;

    /**
     * Creates a credential store factory.
     *
     * @param allowClientPasswordCache whether a persistent credential store should be created.
     */
    public CredentialStoreFactory(final boolean allowClientPasswordCache) {
        fAllowClientPasswordCache = allowClientPasswordCache;
        // This final field is only ever set to false here, so only the single-user store classes
        // are built.
        fAllowMultipleUsers = false;
    }

    public CredentialStore<AuthenticationToken> createCredentialStore(final String category) {

        // Re-use any credential store for the specified category.
        if (sCredentialStores.containsKey(category)) {
            // The cached store is returned even when this factory's caching flag differs from the
            // one that created it.
            return sCredentialStores.get(category);
        }

        try {
            if (fAllowClientPasswordCache) {
                final CredentialStore<AuthenticationToken> credentialStore =
                    createPersistentCredentialStore(category);
                sCredentialStores.put(category, credentialStore);
                return credentialStore;
            }
        } catch (final IOException e) {
            // After an IOException, control falls through to the in-memory store, which is cached
            // for the category, so persistent creation is not retried on later calls.
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Unable to create persistent credential store (reason: "
                + e.getMessage()
                + "). Credentials will not be stored on disk.");
        }

        final CredentialStore<AuthenticationToken> credentialStore = createCredentialStore();
        sCredentialStores.put(category, credentialStore);
        return credentialStore;
    }

    private CredentialStore<AuthenticationToken> createCredentialStore(){
        CredentialStore<AuthenticationToken> credentialStore;
        if (fAllowMultipleUsers) {
            credentialStore = new CredentialStore<AuthenticationToken>();
        } else {
            credentialStore = new SingleUserCredentialStore<AuthenticationToken>();
        }
        return credentialStore;
    }

    private CredentialStore<AuthenticationToken> createPersistentCredentialStore(final String category) throws IOException{
        CredentialStore<AuthenticationToken> credentialStore;
        if (fAllowMultipleUsers) {
            credentialStore = new PersistentCredentialStore(category);
        } else {
            credentialStore = new SingleUserPersistentCredentialStore(category);
        }
        return credentialStore;
    }
}
