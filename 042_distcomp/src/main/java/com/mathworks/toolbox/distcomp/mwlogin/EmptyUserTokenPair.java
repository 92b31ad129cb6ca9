package com.mathworks.toolbox.distcomp.mwlogin;

/**
 * No cached sign-in: holds nothing.
 */
final class EmptyUserTokenPair implements Expirable<UserTokenPair> {
    @Override
    public UserTokenPair getValue() {
        return null;
    }

    @Override
    public void expireNow() {
    }
}
