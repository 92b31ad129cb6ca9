/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** Where a sign-in token is kept between sessions. */
public interface LoginPersistenceStrategy {
    /** The kept token, empty when there is none. */
    String readLoginToken();
}
