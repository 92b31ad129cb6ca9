package com.mathworks.toolbox.distcomp.mwlogin;

/**
 * A signed-in account's user name with the token that the sign-in gave it.
 */
public final class UserTokenPair {
    private final String fUserName;
    private final String fToken;

    public UserTokenPair(final String userName, final String token) {
        fUserName = userName;
        fToken = token;
    }

    public String getUserName() {
        return fUserName;
    }

    public String getToken() {
        return fToken;
    }
}
