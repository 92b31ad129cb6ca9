package com.mathworks.toolbox.distcomp.remote;

/**
 * Represents a non-specific password to be used for authentication at the remote host.
 */
public final class Password {

    private final byte[] fPassword;

    public Password(final byte[] password) {
        // Stores the caller's array itself, without making a copy.
        fPassword = password;
    }

    public byte[] getPassword() {
        return fPassword;
    }

}
