package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.UnsupportedEncodingException;

/**
 * Authorisation module in which the default user is authenticated with a
 * fixed system token instead of a prompted password.
 */
public final class AuthorisationModuleGlobalPasswordlessImpl extends AuthorisationModuleWithPasswordImpl {

    /**
     * @throws StorageInitException if the credential storage fails to
     * initialise.
     */
    public AuthorisationModuleGlobalPasswordlessImpl(final AuthorisationModuleConfig config) throws StorageInitException {
        super(config);
    }

    /**
     * Accepts the supplied token of the default user if it equals the system
     * token for that user; otherwise falls back to the usual token comparison.
     *
     * @param requiredToken the token held in the credential storage
     * @param suppliedToken the token supplied by the caller
     * @throws InvalidPasswordException if the tokens do not match.
     */
    @Override
    protected void checkTokens(final AuthenticationToken requiredToken, final AuthenticationToken suppliedToken) throws InvalidPasswordException {

        final UserIdentity identity = suppliedToken.getUserIdentity();
        if (!identity.equals(UserIdentity.createDefaultUserIdentity())
                || !suppliedToken.equals(createSystemToken(identity))) {
            super.checkTokens(requiredToken, suppliedToken);
        }
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMGlobalPasswordlessImpl(fConsumerConfig, fStoreFactory);
    }

    private static class RemoteAMGlobalPasswordlessImpl extends RemoteAMWithPasswordImpl {

        private static final long serialVersionUID = -5652964258270283283L;

        public RemoteAMGlobalPasswordlessImpl(final CredentialConsumerConfig consumerConfig, final CredentialStoreFactory serverStoreFactory) {
            super(consumerConfig, serverStoreFactory);
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(UserIdentity identity, Throwable throwable) throws DialogUnavailableException, NoCredentialsEnteredException {
            if(identity.equals(UserIdentity.createDefaultUserIdentity())) {
                AuthenticationToken token = createSystemToken(identity);
                return new CurrentTokenReturn(token, RememberChoice.SESSION);
            }
            return super.promptForCurrentPassword(identity, throwable);
        }

    }

    private static AuthenticationToken createSystemToken(UserIdentity identity) {

        final Erasable erasable;
        try {
            erasable = new Erasable("some random password".getBytes("UTF-16LE"));
        }
        catch (UnsupportedEncodingException e1) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to create dummy Erasable", e1);
            throw new InvalidEncodingException(e1);
        }
        return new AuthenticationToken(identity, erasable);
    }

    private static class InvalidEncodingException extends RuntimeException {
        InvalidEncodingException(final UnsupportedEncodingException cause) {
            super(cause);
        }
    }
}
