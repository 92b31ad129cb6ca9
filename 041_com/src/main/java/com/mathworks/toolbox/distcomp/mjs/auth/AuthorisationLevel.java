package com.mathworks.toolbox.distcomp.mjs.auth;

/**
 * An enum containing the different ways we can deal with a user attempting
 * to log in without a password.
 *
 */
public enum AuthorisationLevel {
    /**
     * Declaration order fixes ordinal() values, so reordering changes any comparison or
     * persistence based on ordinals.
     */
    NONE,
    /** Allow user to log in without a password but warn about it. */
    WARNING,
    /** User must provide a password. */
    PASSWORD;
}
