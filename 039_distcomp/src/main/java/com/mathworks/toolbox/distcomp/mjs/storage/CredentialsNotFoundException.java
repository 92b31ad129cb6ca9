package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Thrown when a job manager does not have stored credentials for a given owner.
 */
public final class CredentialsNotFoundException extends MJSException {

    /**
     * Instantiates an CredentialsNotFoundException when the datastore finds no credentials for the supplied owner.
     * @param owner the owner of a credential pair.
     */
    public CredentialsNotFoundException(UserIdentity owner) {
        // The owner must be non-null. The message is fixed English text that includes
        // owner.toString().
        super("Could not find user credentials for user " + owner.toString() + " in the jobmanager database.");
    }
}
