package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;

/**
 * Abstract class encompassing the logic for an {@link Invocation} which requires a user with admin rights.
 * Is responsible for invoking the method specified by the {@link AbstractInvocationWithAuth#invoke()} method,
 * and returning the result of this invocation.
 * If authentication or authorisation falls then the associated exception will be used along with the
 * {@link RemoteAuthorisationModule} to prompt the user for a password with admin rights.
 * 
 * <p>
 * If, after a set number of attempts, we are unable to retrieve an admin password then
 * an exception will be thrown.
 * </p>
 * <p>Requires a valid {@link JobManagerLocal}
 * in order to make the necessary credentials available to the JobManger, and ultimately to satisfy the invocation.</p>
 * 
 * <b>Abstract Methods:</b>
 * <p>{@link #invoke}</p>
 * 
 * @param <T> return type of the invocation.
 */
public abstract class InvocationAdminOnly<T> extends AbstractInvocationWithAuth<T> {
    
    /**
     * The count is checked before it is decremented, so invalid-credential failures allow 3
     * re-prompts. The 4th such failure is rethrown.
     */
    private static final int MAX_ATTEMPTS = 3;

    private final JobManagerLocal fJobManager;

    /**
     * Construct a new InvocationAdminOnly.
     * 
     * @param userIdentity the identity of the user attaching the password
     * @param jobManager The JobManager that is being accessed
     */
    protected InvocationAdminOnly(final UserIdentity userIdentity, 
            final JobManagerLocal jobManager) {
        super (userIdentity);
        fJobManager = jobManager;
    }

    /**
     * Helper method for {@link Invocation#makeInvocation(CredentialStore, RemoteAuthorisationModule)}.
     * Encapsulates the logic for this particular type of invocation.
     * 
     * {@inheritDoc}
     */
    @Override
    public synchronized T makeInvocation(final CredentialStore<AuthenticationToken> credentialStore, final RemoteAuthorisationModule authModule) throws RemoteException, MJSException {
        // Set up our own credential provider local
        final CredentialProviderImpl credentialProviderImpl = makeCredentialProvider();
        // makeInvocation is synchronized because it installs this per-call provider as instance
        // state. The provider is unexported in the finally block on every exit.
        final CredentialProviderLocal proxy = credentialProviderImpl.getProxy();
        setCredentialProvider(proxy);
        
        // Try and make the invocation.
        // If we receive authorisation exceptions, prompt the user
        // then retry the invocation.
        // If we are still failing after a certain
        // number of attempts then surface an exception
        CurrentTokenReturn currentTokenReturn = null;
        // The identity stays fixed for the whole loop. Every prompt asks for this same user's
        // password.
        final UserIdentity currentUserID = getUserIdentity();
        try {
            T returnVal;
            int remainingAttempts = MAX_ATTEMPTS;
            while (true) {
                try {
                    returnVal = invoke();
                    break;
                } catch (final NotAdminUserException | NotAdminUserException.TransferableNotAdminUserException tnaue) {
                    // A not-admin failure re-prompts without using up an attempt. Repeated
                    // not-admin failures keep looping for as long as the prompt returns.
                    currentTokenReturn = authModule.promptForCurrentPassword(currentUserID, 
                            getExceptionForPrompt(tnaue));
                } catch (final InvalidAdminPasswordException | InvalidAdminPasswordException.TransferableInvalidAdminPasswordException iape) {
                    // When attempts are exhausted, the original exception is rethrown rather than
                    // a new one.
                    if (remainingAttempts < 1) { throw iape; }
                    remainingAttempts--;
                    currentTokenReturn = authModule.promptForCurrentPassword(currentUserID, 
                            getExceptionForPrompt(iape));
                } catch (final AuthorisationFailedException.TransferableAuthorisationFailedException taue) {
                    // Only invalid-user failures are retried. Every other authorisation failure
                    // propagates unchanged.
                    if (!isInvalidUserException(taue)) { throw taue; }
                    
                    // With no earlier prompt, the failure itself is used. Otherwise the job
                    // manager is given the last prompted credentials to decide whether a failure
                    // still stands. A null result retries invoke without prompting and without
                    // using up an attempt.
                    final TransferableMJSException updatedException 
                            = currentTokenReturn == null ? taue
                            : updateInvalidCredentials(fJobManager,
                                    currentTokenReturn.getPlainCreds());

                    // No updated exceptions to process
                    if (updatedException == null) { continue; }
                    
                    if (remainingAttempts < 1) { throw updatedException; }
                    remainingAttempts--;
                    currentTokenReturn = authModule.promptForCurrentPassword(currentUserID, 
                            getExceptionForPrompt(updatedException));
                }
                // Only reached after a catch that prompted, so currentTokenReturn holds the latest
                // token. It goes into the private store before the retry.
                credentialProviderImpl.getCredentialStore().putCredentials(currentTokenReturn.getCurrentToken());
            }
            
            return returnVal;
        } finally {
            if (currentTokenReturn != null) {
                // Erases the last prompted token on success or failure. This invocation never
                // saves it to the caller's store.
                currentTokenReturn.getCurrentToken().erase();
            }
            // Unexports the provider so the proxy handed out for this call can no longer serve
            // credentials.
            credentialProviderImpl.unexport();
        }
    }
}
