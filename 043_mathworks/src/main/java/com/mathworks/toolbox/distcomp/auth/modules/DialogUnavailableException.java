package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * An exception used by {@link RemoteAuthorisationModuleImpl} to indicate that
 * a dialog is unavailable.
 */
public class DialogUnavailableException extends AuthorisationFailedException {

    /**
     * Construct a new DialogUnavailableException with an identity.
     *
     * @param aUserIdentity Identity that could not be prompted for.
     */
    public DialogUnavailableException(UserIdentity aUserIdentity) {
        super("Credentials dialog is unavailable", aUserIdentity);
    }

    /**
     * Construct a new DialogUnavailableException with an identity and inner cause.
     *
     * @param aUserIdentity Identity that could not be prompted for.
     * @param aCause        Cause of the exception.
     */
    public DialogUnavailableException(UserIdentity aUserIdentity, Throwable aCause) {
        super("Credentials dialog is unavailable", aUserIdentity, aCause);
    }

}
