package com.mathworks.toolbox.distcomp.remote;

/**
 * Used when there is a problem with the provided {@link Credential}.
 */
public final class CredentialException extends DispatchException {
    
    private final Credential fCredential;
    
    public CredentialException(String message) {
        super(message);
        fCredential = null;
    }
    
    /**
     * Keeps the credential that failed along with the cause. The message-only constructor keeps
     * none.
     */
    public CredentialException(String message, Throwable cause, Credential failedCredential) {
        super(message, cause);
        fCredential = failedCredential;
    }
}
