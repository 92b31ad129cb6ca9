/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** Why a sign-in work flow failed. */
public enum FailureType {
    AUTHENTICATION_FAILURE,
    NOT_SUPPORTED
}
