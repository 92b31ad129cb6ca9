/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** How a sign-in work flow ended. */
public enum CompletionStatus {
    SUCCEEDED,
    CANCELLED,
    FAILED
}
