package com.mathworks.toolbox.distcomp.mjs.storage.cloud;

import com.mathworks.webservices.mjs.model.request.CredentialsProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A Credentials provider implementation that simply stores an authentication token. The token can be replaced
 * with {@link #setToken(String)}.
 */
public final class SimpleCloudCredentialsProvider implements CredentialsProvider {
    /**
     * AtomicReference lets a token set on one thread be seen by getToken on others without
     * locking.
     */
    private final AtomicReference<String> fToken;

    public SimpleCloudCredentialsProvider(final String loginToken) {
        fToken = new AtomicReference<>(loginToken);
    }

    @Override
    public String getToken() {
        return fToken.get();
    }

    @Override
    public void newSession(final String token) {
        // Intentionally left blank
    }

    public void setToken(final String token) {
        fToken.set(token);
    }
}
