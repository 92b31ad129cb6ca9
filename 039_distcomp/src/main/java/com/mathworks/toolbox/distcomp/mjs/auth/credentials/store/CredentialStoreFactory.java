/*
 * Builds credential stores keyed by a root certificate string and caches them in a static map
 * shared by all factory instances, so every request for the same certificate returns the same
 * store. When client password caching is allowed, it first tries a persistent store; if that
 * throws IOException, it logs the reason and falls back to an in-memory store. Multi-user variants
 * are always chosen because the constructor fixes the multiple-users flag to true.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class CredentialStoreFactory implements Serializable {

    private static final long serialVersionUID = 8253431684140862361L;
    /**
     * Being static, this map is left out of serialization and is shared regardless of each
     * factory's caching flag. A store cached by one factory is returned by another for the same
     * certificate, even if the second factory's flag would have picked a different kind of store.
     */
    private static Map<String,CredentialStore<AuthenticationToken>> sCredentialStores = new HashMap<>();
    private boolean fAllowClientPasswordCache;
    private final boolean fAllowMultipleUsers;

    public CredentialStoreFactory(boolean allowClientPasswordCache) {
        fAllowClientPasswordCache = allowClientPasswordCache;
        fAllowMultipleUsers = true;
    }

    public CredentialStore<AuthenticationToken> createCredentialStore(String rootCertificate) {
        if (sCredentialStores.containsKey(rootCertificate)) {
            return sCredentialStores.get(rootCertificate);
        }
        
        CredentialStore<AuthenticationToken> credentialStore = null;
        try {
            if (fAllowClientPasswordCache) {
                credentialStore = createPersistentCredentialStore(rootCertificate);
                sCredentialStores.put(rootCertificate, credentialStore);
                return credentialStore;
            }
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to create persistent credential store (reason: " + e.getMessage() + "). Credentials will not be stored on disk.");
        }
        credentialStore = createCredentialStore();
        sCredentialStores.put(rootCertificate, credentialStore);
        return credentialStore;
    }

    private CredentialStore<AuthenticationToken> createCredentialStore() {
        if (fAllowMultipleUsers) {
            return new MultiUserCredentialStore<AuthenticationToken>();
        } else {
            return new SingleUserCredentialStore<AuthenticationToken>();
        }
    }

    private CredentialStore<AuthenticationToken> createPersistentCredentialStore(String rootCertificate) throws IOException {
        if (fAllowMultipleUsers) {
            return new MultiUserPersistentCredentialStore(rootCertificate);
        } else {
            return new SingleUserPersistentCredentialStore(rootCertificate);
        }

    }
}
