/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** How long a sign-in stays valid. */
public enum ValidationCriteria {
    NINETY_DAY("90day");

    private final String fLabel;

    ValidationCriteria(final String label) {
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }
}
