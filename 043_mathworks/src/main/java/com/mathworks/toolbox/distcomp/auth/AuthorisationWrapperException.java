package com.mathworks.toolbox.distcomp.auth;

import java.rmi.RemoteException;

/**
 * A RemoteException that wraps an {@link AuthorisationFailedException} so that it can be
 * passed to the caller of a remote method.
 */
public final class AuthorisationWrapperException extends RemoteException {
    /**
     * Constructor.
     * @param exception - the authorisation exception to wrap.
     */
    public AuthorisationWrapperException(final AuthorisationFailedException exception) {
        // getCause casts the wrapped exception back, and invokeAndUnwrapException rethrows it when
        // it is the direct cause of a RemoteException.
        super("Authorization failed on the remote host.", exception);
    }

    /**
     * Override to make it clear that {@code getCause()} returns an {@link AuthorisationFailedException}.
     */
    @Override
    public AuthorisationFailedException getCause() {
        // The covariant return lets callers read the wrapped exception without a cast.
        return (AuthorisationFailedException)super.getCause();
    }
}
