package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.InitializationHelper (not in any part).
 * Called members only: mutable until initializationFinished(), immutable after.
 */
public class InitializationHelper implements InitializeBeforeAccess {
    private volatile boolean fFinished;

    public void initializationFinished() {
        checkMutable();
        fFinished = true;
    }

    public void checkMutable() throws IllegalStateException {
        if (fFinished) {
            throw new IllegalStateException("Initialization is finished: the object can no longer be changed");
        }
    }

    public void checkImmutable() throws IllegalStateException {
        if (!fFinished) {
            throw new IllegalStateException("Initialization is not finished: the object cannot be read yet");
        }
    }
}
