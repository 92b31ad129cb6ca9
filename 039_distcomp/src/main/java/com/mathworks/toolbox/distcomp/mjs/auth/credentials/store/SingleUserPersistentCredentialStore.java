package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.io.File;
import java.io.IOException;

/**
 * A persistent credential store that holds authentication tokens for one user only.
 * Adding a token discards all previously held tokens, as in <tt>SingleUserCredentialStore</tt>.
 */
public class SingleUserPersistentCredentialStore extends MultiUserPersistentCredentialStore {

    /**
     * Constructs a store associated with this instance of the provided
     * identifier.
     * <p>Tokens with <tt>ALWAYS</tt> remember choices will be persisted in
     * the <tt>jobmanager_credentials</tt> directory, located next to the MATLAB
     * preferences directory.
     * </p>
     * @param identifier Unique identifier for this store; used as the name of
     * the file the tokens are persisted in.
     * @throws IOException Thrown if there is a problem accessing disk.
     */
    public SingleUserPersistentCredentialStore(final String identifier) throws IOException {
        super(identifier);
    }

    /**
     * Constructs a store associated with this instance of the provided
     * identifier, persisting tokens in the given directory.
     * @param identifier Unique identifier for this store; used as the name of
     * the file the tokens are persisted in.
     * @param fileDir Location of directory to persist data in.
     * @throws IOException Thrown if there is a problem accessing disk.
     */
    public SingleUserPersistentCredentialStore(final String identifier, final File fileDir) throws IOException {
        super(identifier, fileDir);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putCredentials(final AuthenticationToken token) {
        assert token != null;
        // The persistent removeAllCredentials rewrites the file empty. The one-argument super call
        // then reaches the two-argument override below through dynamic dispatch, so clearing and
        // writing happen again.
        super.removeAllCredentials();
        super.putCredentials(token);
    }

    @Override
    public void putCredentials(final AuthenticationToken token, final RememberChoice rememberChoice) {
        // The file is rewritten empty here. If the new choice is not ALWAYS, the previously
        // persisted token is gone from disk and nothing replaces it.
        super.removeAllCredentials();
        super.putCredentials(token, rememberChoice);
    }
}
