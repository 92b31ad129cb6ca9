package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * Attempts an admin user creation, prompting for a password if needed. The
 * new credentials are signed and stored temporarily in the credential
 * provider before the invocation is repeated.
 */
public abstract class InvocationNewAdminUser extends AbstractInvocationWithAuth<Object> {

    /**
     * This signer is applied to every set of credentials entered at a prompt.
     */
    private SignatureModule.Signer fSigner;
    
    /**
     * Creates an invocation in interactive mode.
     * @param user The user attempting the invocation.
     * @param signer Used to sign the new credentials.
     */
    public InvocationNewAdminUser(final UserIdentity user,
            final SignatureModule.Signer signer) {
        super(user);
        fSigner = signer;
    }

    /**
     * Implements a prompt and attempt to log in.
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> credentialStore,
            final RemoteAuthorisationModule authModule)
    throws AuthorisationFailedException, RemoteException {
        final CredentialProviderImpl<SignedPlainCredentials> credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());
        NewPasswordReturn nmp = null;
        try {
            while (true) { // Must break or return
                try {
                    return invokeAndUnwrapException();
                } catch (AuthorisationFailedException e) {
                    // Every authorisation failure prompts again, and there is no attempt limit
                    // here.
                    nmp = authModule.promptForNewPassword(getUserIdentity());
                    /*
                     * Sign the new credentials before handing them to the
                     * credential provider.
                     */
                    final SignedPlainCredentials spc = SignedPlainCredentials.create(
                            nmp.getNewCredentials(), fSigner);
                    // Only the signed form is placed in the provider's store.
                    credentialProvider.getCredentialStore().putCredentials(spc);
                }
            }
        } finally {
            // Only the latest prompt's credentials are erased. No token is written to the caller's
            // store in this class.
            if (nmp != null) {
                /*
                 * The credentials were signed before being stored - we can
                 * erase the plain-text password now.
                 */ 
                nmp.getNewCredentials().erase();
            }
            // The provider is unexported whether the invocation returned or threw.
            credentialProvider.unexport();
        }
    }
}
