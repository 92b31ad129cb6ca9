package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

/**
 * A credential store that can hold data for one user. Essentially, when a second
 * set of credentials are added to this store, the first user's set of credentials
 * are discarded (in essence).
 */
public class SingleUserCredentialStore<T extends Credentials> extends MultiUserCredentialStore<T> {

    public SingleUserCredentialStore() {
        super();
    }
    
    public SingleUserCredentialStore(final T credentials) {
        super(credentials);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void putCredentials(final T token) {
    	assert token != null;
        // Clearing first keeps at most one token in the store.
        super.removeAllCredentials();
        super.putCredentials(token);
    }
    
    @Override
    public void putCredentials(T newToken, RememberChoice rememberChoice) {
        super.removeAllCredentials();
        super.putCredentials(newToken, rememberChoice);
    }
}
