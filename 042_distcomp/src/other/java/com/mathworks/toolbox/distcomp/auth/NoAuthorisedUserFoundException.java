package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the authorisation failure for each user identity that was tried. Callers use
 * hasUserBeenChecked to tell an unchecked user from one whose credentials failed.
 */
public final class NoAuthorisedUserFoundException extends AuthorisationFailedException {

    /**
     * Keyed by UserIdentity, so lookups rely on its equals and hashCode. The map is not
     * synchronised.
     */
    private final Map<UserIdentity, AuthorisationFailedException> fUserExceptions = new HashMap<UserIdentity, AuthorisationFailedException>();

    /**
     * Creates a new NoAuthorisedUserFoundException.
     * 
     * @param owner should be the UserIdentity which is used to find the
     *            credentials file for this exception.
     */
    public NoAuthorisedUserFoundException(UserIdentity owner) {
        super(AuthErrorCode.NoAuthorisedUserFound, owner);
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[0];
    }

    /**
     * @return the UserIdentity which is used to find the credentials file for
     *         this exception.
     */
    public UserIdentity getOwner() {
        return super.getUserIdentity();
    }

    /**
     * Register an AuthorisationFailedException for the given user. Overwrites
     * any existing exception associated with this user.
     */
    public void put(UserIdentity identity, AuthorisationFailedException e) {
        fUserExceptions.put(identity, e);
    }

    /**
     * Returns true even when the exception stored for that user is null.
     */
    public boolean hasUserBeenChecked(UserIdentity identity) {
        return fUserExceptions.keySet().contains(identity);
    }

    /**
     * @return the AuthorisationFailedException that was generated for the given user.
     */
    public AuthorisationFailedException getUserException(UserIdentity identity) {
        // Returns null for a user that was never put.
        return fUserExceptions.get(identity);
    }

}
