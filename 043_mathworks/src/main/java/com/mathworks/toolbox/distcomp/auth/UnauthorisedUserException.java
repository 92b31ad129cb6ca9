package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 *
 * A user existed and was authenticated, but was not permitted to access the
 * cluster.
 *
 */
public class UnauthorisedUserException extends AuthorisationFailedException {
    /**
     * String concatenation prints a null identity as "null" rather than failing.
     */
    public UnauthorisedUserException(final UserIdentity userIdentity) {
        super("User " + userIdentity + " is not authorized.", userIdentity);
    }
}
