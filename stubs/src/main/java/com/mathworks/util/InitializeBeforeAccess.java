package com.mathworks.util;

/*
 * Stand-in for the host library interface com.mathworks.util.InitializeBeforeAccess (not in any part).
 * Called members only: an object built in a mutable phase, then frozen.
 */
public interface InitializeBeforeAccess {
    void initializationFinished();

    void checkMutable() throws IllegalStateException;

    void checkImmutable() throws IllegalStateException;
}
