/*
 * Runs an invocation that answers each authorisation failure by prompting for a new password,
 * signing it with the given signer, and placing the signed credentials in a credential provider
 * created for this call before retrying. No attempt limit applies: the loop ends only when invoke
 * returns or an exception other than an authorisation failure escapes, including one thrown by the
 * prompt or by signing. On every exit the provider is unexported and the last prompted credentials
 * are erased.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

public abstract class InvocationNewAdminUser extends AbstractInvocationWithAuth<Object> {

    private SignatureModule.Signer fSigner;

    public InvocationNewAdminUser(final UserIdentity userIdentity, final SignatureModule.Signer signer) {
        super(userIdentity);
        fSigner = signer;
    }

    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> model,
            final RemoteAuthorisationModule remoteAuthModel) throws RemoteException, MJSException {

        final CredentialProviderImpl credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());

        NewPasswordReturn npr = null;
        try {
            while (true) {
                try {
                    return invoke();
                } catch (AuthorisationFailedException | AuthorisationFailedException.TransferableAuthorisationFailedException except) {
                    npr = remoteAuthModel.promptForNewPassword(getUserIdentity());
                    // Signed before storing, so this put places SignedPlainCredentials in the
                    // store rather than the raw new credentials.
                    final SignedPlainCredentials signedCredentials = SignedPlainCredentials
                            .create(npr.getNewCredentials(), fSigner);
                    credentialProvider.getCredentialStore().putCredentials(signedCredentials);
                }
            }
        } finally {
            // Null if invoke succeeded without a prompt.
            if (npr != null) {
                npr.getNewCredentials().erase();
            }
            credentialProvider.unexport();
        }
    }
}
