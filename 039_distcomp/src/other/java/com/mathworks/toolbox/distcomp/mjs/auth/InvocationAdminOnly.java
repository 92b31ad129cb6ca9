/*
 * Runs an admin-only invocation and retries it with a freshly prompted password whenever invoke
 * throws NotAdminUserException or InvalidAdminPasswordException, or their transferable forms. Each
 * prompted token goes into a credential provider created for this call, and the invocation uses
 * that provider's proxy. On every exit the provider is unexported and the last prompted token is
 * erased.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

public abstract class InvocationAdminOnly<T> extends AbstractInvocationWithAuth<T> {

    /** Number of attempts that a user is allowed to enter an admin password for. */
    public static final int MAX_ATTEMPTS = 3;

    /**
     * Construct an Invocation with the given user.
     */
    protected InvocationAdminOnly(final UserIdentity userIdentity) {
        super(userIdentity);
    }

    @Override
    public synchronized T makeInvocation(final CredentialStore<AuthenticationToken> userStore,
            final RemoteAuthorisationModule authModule) throws RemoteException, MJSException {

        // Only invalid-password failures count. Interactive gives three retries, so the fourth
        // consecutive failure is rethrown; non-interactive rethrows the first. Not-admin failures
        // prompt again without using up a retry.
        int maxAttempts = isInteractive() ? MAX_ATTEMPTS : 0;

        final CredentialProviderImpl credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());

        CurrentTokenReturn ctr = null;
        final UserIdentity userIdentity = getUserIdentity();
        try {
            while (true) {
                try {
                    return invoke();
                } catch (NotAdminUserException | NotAdminUserException.TransferableNotAdminUserException notAdmin) {
                    ctr = authModule.promptForCurrentPassword(userIdentity, notAdmin);
                } catch (InvalidAdminPasswordException
                        | InvalidAdminPasswordException.TransferableInvalidAdminPasswordException
                        invalidAdmin) {
                    if (maxAttempts < 1) {
                        throw invalidAdmin;
                    }
                    --maxAttempts;
                    ctr = authModule.promptForCurrentPassword(userIdentity, invalidAdmin);
                }
                // Both catch branches assign ctr before reaching here, so it is non-null.
                credentialProvider.getCredentialStore().putCredentials(ctr.getCurrentToken());
            }
        } finally {
            // Null if no prompt happened.
            if (ctr != null) {
                ctr.getCurrentToken().erase();
            }
            credentialProvider.unexport();
        }
    }
}
