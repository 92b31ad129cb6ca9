/*
 * Lists how long entered credentials are kept: not at all, for the session, or always, and only
 * ALWAYS needs storing on disk to be allowed.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer.model;

public enum RememberChoice implements Choice {
    NO,
    SESSION,
    ALWAYS(true);

    private final boolean fRequiresAllowStoreOnDisk;

    RememberChoice(boolean requiresAllowStoreOnDisk) {
        fRequiresAllowStoreOnDisk = requiresAllowStoreOnDisk;
    }

    RememberChoice() {
        this(false);
    }

    public boolean requiresAllowStoreOnDisk() {
        return fRequiresAllowStoreOnDisk;
    }
}
