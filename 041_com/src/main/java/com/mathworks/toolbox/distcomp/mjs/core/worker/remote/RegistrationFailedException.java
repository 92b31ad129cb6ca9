/*
 * Checked exception wrapping the cause of a failed registration, which
 * RegistrationMaintainer.start casts back to Exception.
 */
package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

public class RegistrationFailedException extends Exception {

    private static final long serialVersionUID = -7413102835561502077L;

    public RegistrationFailedException(final Exception e) {
        super(e);
    }
}
