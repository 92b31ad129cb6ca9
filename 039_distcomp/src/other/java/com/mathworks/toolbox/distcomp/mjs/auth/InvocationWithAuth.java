package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;

import java.rmi.RemoteException;

/**
 * An implementation of the Invocation interface that performs authenticated invocations on the
 * client. If the client has not entered in the correct user name or password, request the current
 * password.
 *
 * @see com.mathworks.toolbox.distcomp.mjs.auth.Invocation
 * @see InvocationNewUser
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T> {

    /** Number of attempts that a user is allowed to enter a password for. */
    public static final int MAX_ATTEMPTS = 3;

    /**
     * Reused across calls. makeInvocation is synchronized because each call clears and refills
     * this shared store.
     */
    private final CredentialProviderImpl<AuthenticationToken> fCredentialProvider;

    /**
     * Construct an Invocation with the given user and credential provider.
     */
    public InvocationWithAuth(final UserIdentity user, final CredentialProviderImpl<AuthenticationToken> provider) {
        super(user);
        fCredentialProvider = provider;
    }

    @Override
    public synchronized T makeInvocation(final CredentialStore<AuthenticationToken> userStore,
            final RemoteAuthorisationModule remote)
        throws RemoteException, MJSException {
        // Non-interactive callers see the first wrong password rethrown. Interactive callers get
        // up to 3 re-prompts, and temporary user switches do not use one up.
        int maxAttempts = isInteractive() ? MAX_ATTEMPTS : 0;

        // Create the credential store that the client will attempt to make authenticated
        // requests with. Ensure it is empty.
        final CredentialProviderImpl<AuthenticationToken> credentialProvider = fCredentialProvider;
        // Clearing first keeps credentials left from an earlier call out of this one.
        credentialProvider.getCredentialStore().removeAllCredentials();

        // Copy the current CredentialStore information to the one to be used.
        credentialProvider.getCredentialStore().putAllCredentials(userStore.getAllCredentials());

        setCredentialProvider(credentialProvider.getProxy());

        CurrentTokenReturn ctr = null;
        UserIdentity userIdentity = getUserIdentity();
        try {
            while (true) {
                try {
                    return invoke();
                } catch (NoAuthorisedUserFoundException | NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException except) {

                    // Reset so that if this round throws, the finally block saves nothing from an
                    // earlier round.
                    ctr = null;
                    final boolean userCollected;
                    final UserIdentity authUser;
                    final MJSException exception;
                    if (except instanceof NoAuthorisedUserFoundException) {
                        final NoAuthorisedUserFoundException nauf = (NoAuthorisedUserFoundException) except;
                        userCollected = nauf.hasUserBeenChecked(userIdentity);
                        authUser = nauf.getUserIdentity();
                        exception = nauf.getUserException(userIdentity);
                    } else if (except instanceof NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) {
                        final NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException nauf
                                = (NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) except;
                        userCollected = nauf.hasUserBeenChecked(userIdentity);
                        authUser = nauf.getUserIdentity();
                        exception = nauf.getUserException(userIdentity);
                    } else {
                        assert false : "The caught exception should only be a NoAuthorisedUserFoundException or "
                                + "a TransferableNoAuthorisedUserFoundException.";
                        userCollected = false;
                        authUser = null;
                        exception = null;
                    }

                    // If the user being invoked hasn't been checked we need to prompt for the user.
                    if (!userCollected) {
                        if (isInteractive()) {
                            ctr = remote.promptForTemporaryUserSwitch(authUser);
                            // Later checks and prompts use the switched-to user.
                            userIdentity = ctr.getCurrentToken().getUserIdentity();
                        } else {
                            throw new UnauthorisedUserException(userIdentity);
                        }
                    } else {
                        // Unknown users and transfer failures cannot be cured by another password,
                        // so they are rethrown without prompting or using an attempt.
                        if (exception instanceof UnknownUserException || exception instanceof UnknownUserException.TransferableUnknownUserException
                                || exception instanceof CredentialTransferException || exception instanceof CredentialTransferException.TransferableCredentialTransferException) {
                            throw exception;
                        }
                        if (maxAttempts < 1) {
                            throw exception;
                        }
                        --maxAttempts;
                        // If the credentials could not be found, we must collect the password.
                        final MJSException crException = (exception instanceof NoCredentialsException
                                || exception instanceof NoCredentialsException.TransferableNoCredentialsException)
                                ? null
                                : exception;

                        // crException is null when no credentials existed, so the prompt shows no
                        // earlier failure.
                        ctr = remote.promptForCurrentPassword(userIdentity, crException);
                    }

                    // Update the credential store with the new token which is hopefully correct.
                    credentialProvider.getCredentialStore().putCredentials(ctr.getCurrentToken());
                }
            }
        } finally {
            // Saves only the token from the last round, including a switched user's token, into
            // the caller's store with its remember choice.
            if (ctr != null) {
                userStore.putCredentials(ctr.getCurrentToken(), ctr.getRememberChoice());
            }
        }
    }
}
