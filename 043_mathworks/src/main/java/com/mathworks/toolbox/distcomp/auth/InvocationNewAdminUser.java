/*
 * Runs an authenticated call that sets up an administrator's password. Each
 * AuthorisationFailedException from the call prompts for a new password, signs it with the given
 * signer, places it in a credential store created for this call, and retries. The loop ends only
 * when the call returns or a different exception is thrown. Either way, the last prompt's plain
 * credentials are erased and the store is unexported; nothing is put in the caller's
 * credentialStore.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

public abstract class InvocationNewAdminUser extends AbstractInvocationWithAuth<Object> {
    private SignatureModule.Signer fSigner;
    
    /**
     * Constructor
     * 
     * @param processUserIdentity
     *            The identity of the process we'd like to log on as.
     * @param signer
     *            The signer used to sign the new credentials.
     */
    public InvocationNewAdminUser(UserIdentity processUserIdentity, SignatureModule.Signer signer) {
        super(processUserIdentity);
        fSigner = signer;
    }

    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialStore, RemoteAuthorisationModule callbackHandler)
            throws AuthorisationFailedException, RemoteException {
        // This store is created afresh on each makeInvocation, and its proxy is exposed through
        // getCredentialProvider for the duration of the call.
        CredentialStore credentialProvider = new CredentialStore();
        setCredentialProvider(credentialProvider.getProxy());

        NewPasswordReturn newPasswordReturn = null;
        try {
            while(true) {
                try {
                    return invokeAndUnwrapException();
                } catch(final AuthorisationFailedException ex) {
                    newPasswordReturn = callbackHandler.promptForNewPassword(getUserIdentity());
                    // Only the signed wrapper goes into the store; the unsigned credentials stay
                    // in newPasswordReturn so that the finally block can erase them.
                    credentialProvider.putCredentials(SignedPlainCredentials.create(newPasswordReturn.getNewCredentials(), fSigner));
                }
            }
        } finally {
            // Only the most recent prompt result is erased here, because each retry replaces
            // newPasswordReturn with the new one.
            if(newPasswordReturn != null) {
                newPasswordReturn.getNewCredentials().erase();
            }
            credentialProvider.unexport();
        }
    }
}
