package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;

/**
 * Abstract class encompassing the logic for an {@link Invocation} which may require authentication.
 *
 * Is responsible for invoking the method specified by the {@link AbstractInvocationWithAuth#invoke()} method,
 * and returning the result of this invocation.
 *
 * If authentication or authorisation falls then the associated exception will be used along with the
 * {@link RemoteAuthorisationModule} to prompt the user for a password if necessary.<p>
 *
 * If, after a set number of attempts (@link #MAX_ATTEMPTS), we are unable to retrieve the necessary information
 * then an exception will be thrown.</p>
 *
 * <p>Requires a valid {@link JobManagerLocal} and {@link CredentialProviderImpl}
 * in order to make the necessary credentials available to the JobManager, and ultimately to satisfy the invocation.</p>
 *
 * <b>Abstract Methods:</b>
 * <p>{@link #invoke}</p>
 *
 * @param <T> return type of the invocation.
 *
 * @see {@link #invoke} method.
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T> {

    /**
     * The count is checked before it is decremented, so this allows 3 re-prompts. The 4th password
     * failure is rethrown.
     */
    public static final int MAX_ATTEMPTS = 3;

    /**
     * The caller owns this provider, and it is reused across invocations. This class never
     * unexports it.
     */
    private final CredentialProviderImpl<AuthenticationToken> fCredentialProvider;

    private final JobManagerLocal fJobManager;

    /**
     * Construct a new InvocationWithAuth.
     *
     * @param queryUser the identity for the user whose args are being queried
     */
    public InvocationWithAuth(final UserIdentity queryUser,
                              final CredentialProviderImpl<AuthenticationToken> credentialProvider,
                              final JobManagerLocal jobManager) {
        super(queryUser);
        fCredentialProvider = credentialProvider;
        fJobManager = jobManager;
    }

    /**
     * Helper method for {@link Invocation#makeInvocation(CredentialStore, RemoteAuthorisationModule)}.
     * Encapsulates the logic for this particular type of invocation.
     *
     * {@inheritDoc}
     */
    @Override
    public synchronized T makeInvocation(final CredentialStore<AuthenticationToken> credentialStore, final RemoteAuthorisationModule authModule)
            throws RemoteException, MJSException {
        // Get the credential provider and use the credential store with the necessary credentials
        final CredentialProviderImpl credentialProvider = fCredentialProvider;
        final CredentialStore<AuthenticationToken> credentialProviderStore = credentialProvider.getCredentialStore();

        // Clearing first drops credentials left over from an earlier invocation, so the provider
        // holds exactly the caller's current store.
        credentialProviderStore.removeAllCredentials();
        credentialProviderStore.putAllCredentials(credentialStore.getAllCredentials());

        // Provide a proxy object to the JobManager
        final CredentialProviderLocal proxy = credentialProvider.getProxy();
        // Only the proxy is handed to the job manager, never the store itself.
        setCredentialProvider(proxy);

        // Try and make the invocation.
        // If we receive authentication exceptions, prompt the user
        // then retry the invocation.
        // If we are still failing after a certain
        // number of attempts then surface an exception
        CurrentTokenReturn currentTokenReturn = null;
        // This identity can change partway through the loop after a temporary user switch. Later
        // prompts then target the switched user.
        UserIdentity currentUserID = getUserIdentity();
        try {
            T returnVal;
            int remainingAttempts = MAX_ATTEMPTS;
            while (true) {
                try {
                    returnVal = invoke();
                    break;
                } catch (final NoAuthorisedUserFoundException | NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException tnaf) {
                    boolean hasUserBeenChecked;
                    UserIdentity userIdentity;
                    MJSException cause;

                    // Reset so that a throw below does not make the finally block persist a token
                    // from an earlier prompt.
                    currentTokenReturn = null;
                    /*
                     * Not properly encapsulated, but if we can pull some extra info out then
                     * re-prompt with a better message.
                     */
                    if (tnaf instanceof NoAuthorisedUserFoundException) {
                        // The local and transferable forms are handled alike. Each is cast to
                        // reach the user check, the identity and the per-user cause.
                        hasUserBeenChecked = ((NoAuthorisedUserFoundException) tnaf).hasUserBeenChecked(currentUserID);
                        userIdentity = ((NoAuthorisedUserFoundException) tnaf).getUserIdentity();
                        cause = ((NoAuthorisedUserFoundException) tnaf).getUserException(currentUserID);
                    } else if (tnaf instanceof NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException){
                        hasUserBeenChecked = ((NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) tnaf).hasUserBeenChecked(currentUserID);
                        userIdentity = ((NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) tnaf).getUserIdentity();
                        cause = ((NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) tnaf).getUserException(currentUserID);
                    } else {
                        // With assertions disabled, this path falls through to a user-switch
                        // prompt with a null identity.
                        assert(false) : "The caught exception should only be a "
                                + "NoAuthorisedUserFoundException or a TransferableNoAuthorisedUserFoundException.";
                        hasUserBeenChecked = false;
                        userIdentity = null;
                        cause = null;
                    }

                    // If the current user was never checked, the prompt asks to switch user. This
                    // does not use up an attempt.
                    if (!hasUserBeenChecked) {
                        currentTokenReturn = authModule.promptForTemporaryUserSwitch(userIdentity);
                        currentUserID = currentTokenReturn.getCurrentToken().getUserIdentity();
                    } else {
                        /*
                         * If this is a transferable exception indicating a limitation we know about
                         * re-throw to ensure the message is propagated correctly
                         */
                        if (cause instanceof UnknownUserException
                                || cause instanceof UnknownUserException.TransferableUnknownUserException
                                || cause instanceof CredentialTransferException
                                || cause instanceof CredentialTransferException.TransferableCredentialTransferException) {
                            // Unknown-user and credential-transfer causes are rethrown at once,
                            // whatever attempts remain, so their own message reaches the caller.
                            throw cause;
                        }
                        if (remainingAttempts < 1) {
                            throw cause;
                        }
                        remainingAttempts--;
                        // Missing credentials are not shown as an error. The prompt just asks for
                        // the password.
                        if (cause instanceof NoCredentialsException
                                || cause instanceof NoCredentialsException.TransferableNoCredentialsException) {
                            cause = null;
                        }
                        // Re-prompts for the current user. The token is added to the provider
                        // before the retry.
                        currentTokenReturn = authModule.promptForCurrentPassword(currentUserID,
                                getExceptionForPrompt(cause));
                    }
                }  catch (final AuthorisationFailedException.TransferableAuthorisationFailedException taue) {
                    // Only invalid-user failures are retried. Every other authorisation failure
                    // propagates unchanged.
                    if (!isInvalidUserException(taue)) { throw taue; }

                    // With no earlier prompt, the failure itself is used. Otherwise the job
                    // manager re-checks the last prompted credentials. A null result retries
                    // invoke without prompting and without using up an attempt.
                    final TransferableMJSException updatedException
                            = currentTokenReturn == null   ? taue
                            : updateInvalidCredentials(fJobManager,
                                    currentTokenReturn.getPlainCreds());

                    // No updated exceptions to process - carry on as normal
                    if (updatedException == null) { continue; }

                    if (remainingAttempts < 1) {
                        currentTokenReturn = null;
                        throw updatedException;
                    }
                    remainingAttempts--;

                    currentTokenReturn = authModule.promptForCurrentPassword(currentUserID,
                            getExceptionForPrompt(updatedException));
                }
                // Add in the current token if these are required
                credentialProvider.getCredentialStore().putCredentials(currentTokenReturn.getCurrentToken());
            }

            // Returning here still runs the finally block, which saves the last prompted token.
            return returnVal;
        } finally {
            // The last prompted token is saved to the caller's store with its remember choice.
            // Unlike InvocationAdminOnly, this path does not erase it.
            if (currentTokenReturn != null) {
                credentialStore.putCredentials(currentTokenReturn.getCurrentToken(),
                        currentTokenReturn.getRememberChoice());
            }
        }
    }
}
