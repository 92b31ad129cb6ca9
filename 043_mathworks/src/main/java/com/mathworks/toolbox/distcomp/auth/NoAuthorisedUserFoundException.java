package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Raised when a login attempt happens but no authorised users are found in the credentials.
 */
public final class NoAuthorisedUserFoundException extends AuthorisationFailedException {
    /**
     * Maps each user that was tried to the failure it produced; a user missing from the map was
     * not checked.
     */
    private Map<UserIdentity, AuthorisationFailedException> fUserExceptions;
    
    /**
     * Constructor.
     * @param owner The owner we intend to log in as.
     */
    public NoAuthorisedUserFoundException(final UserIdentity owner) {
        // The owner is kept as the base exception's identity, which getOwner returns.
        super("Failed to get valid credentials for any of the authorized users.", owner);
        fUserExceptions = new HashMap<UserIdentity, AuthorisationFailedException>();
    }
    
    /**
     * @return The owner we intend to log in as.
     */
    public UserIdentity getOwner() {
        return super.getUserIdentity();
    }
    
    /**
     * Capture the exception thrown by the user.
     * @param user The user
     * @param ex The exception thrown
     */
    public void put(final UserIdentity user, final AuthorisationFailedException ex) {
        // A later put for the same user replaces the earlier exception.
        fUserExceptions.put(user, ex);
    }
    
    /**
     * Check to see whether the given user was checked.
     * @param user The user to check.
     * @return <code>true</code> if it was checked.
     */
    public boolean hasUserBeenChecked(final UserIdentity user) {
        // Key presence decides; a user put with a null exception still counts as checked.
        return fUserExceptions.keySet().contains(user);
    }
    
    /**
     * Get the user exception for the given user.
     * @param user
     * @return the exception.
     */
    public AuthorisationFailedException getUserException(final UserIdentity user) {
        // Returns null for a user that was never checked.
        return fUserExceptions.get(user);
    }
}
