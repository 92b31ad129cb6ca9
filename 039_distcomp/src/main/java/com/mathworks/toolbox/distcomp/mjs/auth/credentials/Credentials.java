package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

public interface Credentials {
    /**
     * @return The user identity
     */
    public UserIdentity getUserIdentity();
}
