/*
 * Reports credentials that failed verification by passing a caller-supplied message, the affected
 * identity and, in the second form, the underlying cause to the parent authorisation failure.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;

@SuppressWarnings("serial")
public class CredentialVerificationException extends AuthorisationFailedException {
    public CredentialVerificationException(String errorMessage, UserIdentity userIdentity) {
        super(errorMessage, userIdentity);
    }
    
    public CredentialVerificationException(String errorMessage, UserIdentity userIdentity, Throwable cause) {
        super(errorMessage, userIdentity,cause);
    }
}
