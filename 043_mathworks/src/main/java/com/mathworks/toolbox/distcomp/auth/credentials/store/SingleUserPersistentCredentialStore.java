package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;

import java.io.File;
import java.io.IOException;

/**
 * A persistent credential store that retains at most a single instance of
 * credentials at any one time.
 */
public class SingleUserPersistentCredentialStore extends PersistentCredentialStore {

    public SingleUserPersistentCredentialStore(String name) throws IOException {
        super(name);
    }

    public SingleUserPersistentCredentialStore(String name, File dir) throws IOException {
        super(name, dir);
    }

    /**
     * Adds credentials to the store. Any previously existing
     * credentials will be erased.
     */
    @Override
    public void putCredentials(AuthenticationToken credentials) {
        assert (credentials != null);
        super.clear();
        super.putCredentials(credentials);
    }

    /**
     * Adds credentials as well as the remember choice to the store. Any previously existing
     * credentials will be erased.
     */
    @Override
    public void putCredentials(AuthenticationToken credentials, RememberChoice rememberChoice) {
        super.clear();
        super.putCredentials(credentials, rememberChoice);
    }
}
